package com.ixronia.hunt.entity

/**
 * Navigation targets a screen can request.
 */
enum class Action(){
    GO_HUNT,//去寻宝
    GO_SHARE,//去分享
    GO_TASK,//去任务
    GO_MINE,//去我的
    GO_HOME
}
