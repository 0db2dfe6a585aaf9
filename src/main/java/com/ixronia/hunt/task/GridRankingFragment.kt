/*
 * Shows the lucky-turntable ranking list. initView attaches the adapter, initViewMode observes the
 * view model against the view's lifecycle, and onResume triggers the request. Each response then
 * replaces the rows or sets an empty view. A failure shows the throwable's message, and an empty
 * successful result shows a no-data placeholder.
 */
package com.ixronia.hunt.task

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModeFragment
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.LuckyRankingResponse
import com.ixronia.hunt.mode.GridViewMode

class GridRankingFragment : ViewModeFragment<GridViewMode>() {

    /**
     * Created once per fragment instance and reattached to each new RecyclerView in initView.
     */
    private val rankingAdapter by lazy { GridRankingAdapter(R.layout.item_grid_ranking) }

    companion object {
        fun newInstance(): GridRankingFragment {
            return GridRankingFragment()
        }
    }

    override fun viewModel(): GridViewMode {
        return ViewModelProvider(
            this, ViewModelProvider
                .AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(GridViewMode::class.java)
    }

    override fun initView() {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.rvGridRankingBody)
        recyclerView.adapter = rankingAdapter
    }

    override fun onResume() {
        super.onResume()
        viewModel.luckyTurntableRanking()
    }

    override fun initViewMode() {
        viewModel.luckyRankingLiveData.observe(viewLifecycleOwner, object
            : Observer<HttpServiceResponse<LuckyRankingResponse>> {
            override fun onChanged(t: HttpServiceResponse<LuckyRankingResponse>) {
                // When the throwable or its message is missing, the fixed fallback text is shown;
                // the status check below then returns.
                if (t.status == Status.FAILURE) {
                    rankingAdapter.setEmptyView(createErrorView(t.throwable?.getMsg() ?: "未知错误"))
                }
                if (t.status != Status.SUCCESS) return
                // A success with null data changes nothing.
                t.httpData?.data?.let {
                    // Returning here skips setNewInstance, so previously loaded rows are not
                    // cleared by an empty result.
                    if (it.isEmpty()) {
                        rankingAdapter.setEmptyView(createErrorView("暂无数据~"))
                        return
                    }
                    LogUtils.e(GsonUtils.toJson(it))
                    // A mutable copy is made because setNewInstance takes a MutableList.
                    rankingAdapter.setNewInstance(it.toMutableList())
                }
            }
        })
    }

    /**
     * Inflates with no parent, so no layout params come from a container. A null message leaves
     * the layout's own default text.
     */
    private fun createErrorView(message: String? = null): View {
        val view = layoutInflater.inflate(R.layout.view_empty_error, null)
        message?.let {
            val tvEmptyMessage = view.findViewById<TextView>(R.id.tvEmptyMessage)
            tvEmptyMessage.text = it
        }
        return view
    }

    override fun getLayoutResId(): Int = R.layout.fragment_grid_ranking
}
