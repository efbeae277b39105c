/*
 * Plugin contract that is initialized with an Application and answers step-record queries by
 * calling a Kotlin Function1 with a list of StepRecord.
 */
package com.selnotro.atwork.infrastructure.plugin.step;

import android.app.Application;
import android.content.Context;

import com.selnotro.atwork.infrastructure.model.step.StepRecord;
import com.selnotro.atwork.infrastructure.plugin.IPlugin;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IStepCounterPlugin extends IPlugin {

    void init(Application context);

    void queryStepRecords(Context context, Function1<? super List<StepRecord>, Unit> onResult);
}
