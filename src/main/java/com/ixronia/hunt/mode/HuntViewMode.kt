package com.ixronia.hunt.mode

import android.app.Application

//探宝模块
class HuntViewMode(application: Application) :
    LuckyViewMode(application) {

}
