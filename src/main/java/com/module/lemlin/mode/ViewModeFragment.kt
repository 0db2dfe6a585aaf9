/*
 * Base MVVM fragment. doBeforeInit assigns viewModel from the subclass's viewModel() and then
 * calls initViewMode, so the field is unset until then.
 */
package com.module.lemlin.mode

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.module.lemlin.base.BaseAbstractFragment
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.BaseViewModel

/**
 * @description：为方便使用 MVVM 模式的 Base 层 Fragment 使用
 */
abstract class ViewModeFragment<out ViewModel> : BaseAbstractFragment() where ViewModel : BaseViewModel {

    //主要负责数据相关的逻辑处理
    lateinit var viewModel: @UnsafeVariance ViewModel

    override fun doBeforeInit() {
        super.doBeforeInit()
        viewModel = viewModel()
        initViewMode()
    }

    /**
     * owner defaults to this fragment. Passing the host activity instead gives its fragments a
     * shared instance of the type.
     */
    inline fun <reified VM : BaseViewModel> createViewModel(owner: ViewModelStoreOwner = this): VM {
        val provider = ViewModelProvider(owner, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE))
        return provider.get(VM::class.java)
    }

    abstract fun viewModel(): ViewModel

    open fun initViewMode() {

    }
}
