// Stand-in for the Tang (QSY) conference SDK's session kinds.
package com.tang.gnettangsdk;

public enum GNetTangSessionType {
    TMC_SESSIONTYPE_AUDIO, TMC_SESSIONTYPE_VIDEO, TMC_SESSIONTYPE_DESKTOP
}
