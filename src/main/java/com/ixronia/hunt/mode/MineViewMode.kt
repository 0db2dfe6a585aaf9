package com.ixronia.hunt.mode

import android.app.Application

import com.module.lemlin.base.BaseViewModel

//我的模块
class MineViewMode(application: Application) :
    BaseViewModel(application) {

}
