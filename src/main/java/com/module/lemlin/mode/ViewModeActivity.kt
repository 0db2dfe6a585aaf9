/*
 * Base MVVM activity. doBeforeInit stores the subclass's viewModel() result and then calls the
 * initViewMode hook, so viewModel cannot be read before then.
 */
package com.module.lemlin.mode

import androidx.lifecycle.ViewModelProvider

import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.BaseViewModel

/**
 * @description：为方便使用 MVVM 模式的 Base 层 Activity 使用
 */
abstract class ViewModeActivity<out ViewModel> : BaseAbstractActivity() where ViewModel : BaseViewModel {

    //主要负责数据相关的逻辑处理
    lateinit var viewModel: @UnsafeVariance ViewModel

    override fun doBeforeInit() {
        super.doBeforeInit()
        viewModel = viewModel()
        initViewMode()
    }

    inline fun <reified VM : BaseViewModel> createViewModel(): VM {
        // The activity's store and an application-backed factory give one instance per type for
        // this activity.
        val provider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE))
        return provider.get(VM::class.java)
    }

    abstract fun viewModel(): ViewModel

    open fun initViewMode() {

    }
}
