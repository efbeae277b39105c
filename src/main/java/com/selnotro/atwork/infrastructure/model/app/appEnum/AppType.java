package com.selnotro.atwork.infrastructure.model.app.appEnum;

/**
 * 用户与应用的关系: Access 为可使用的应用, Admin 为其管理的应用
 */
public enum AppType {

    Access,

    Admin
}
