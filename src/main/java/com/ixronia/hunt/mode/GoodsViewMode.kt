package com.ixronia.hunt.mode

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.module.lemlin.mode.ViewModelSubscribe
import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.ixronia.hunt.api.indexAddGoodsCollection
import com.ixronia.hunt.api.indexGetCategory
import com.ixronia.hunt.api.indexGetGoods
import com.ixronia.hunt.api.indexGetNotice
import com.ixronia.hunt.api.indexGetOrderLog
import com.ixronia.hunt.api.indexGetSearchWords
import com.ixronia.hunt.api.indexSynthesisGoods
import com.ixronia.hunt.entity.CategoryResponse
import com.ixronia.hunt.entity.GoodsCollectionResponse
import com.ixronia.hunt.entity.GoodsRequest
import com.ixronia.hunt.entity.GoodsResponse
import com.ixronia.hunt.entity.MergeResponse
import com.ixronia.hunt.entity.NoticeResponse
import com.ixronia.hunt.entity.SearchResponse
import com.ixronia.hunt.entity.SynthesisResponse
import io.reactivex.rxjava3.disposables.Disposable

//宝物模块
class GoodsViewMode(application: Application) : AdViewMode(application) {
    val goodsLiveData =
        MutableLiveData<HttpServiceResponse<GoodsResponse>>()//石头列表
    val categoryLiveData =
        MutableLiveData<HttpServiceResponse<CategoryResponse>>()//分类
    val searchLiveData =
        MutableLiveData<HttpServiceResponse<SearchResponse>>()//搜索词
    val noticeLiveData =
        MutableLiveData<HttpServiceResponse<NoticeResponse>>()//播报
    val baseLiveData =
        MutableLiveData<HttpServiceResponse<HttpServiceData>>()//basic
    val mergeLiveData =
        MutableLiveData<HttpServiceResponse<MergeResponse>>()//合并石头日志
    val synthesisLiveData =
        MutableLiveData<HttpServiceResponse<SynthesisResponse>>()//合并石头
    val goodsCollectionLiveData =
        MutableLiveData<HttpServiceResponse<GoodsCollectionResponse>>()//收藏/取消收藏
    val mGoodsRequest = GoodsRequest()
    private var goodsDisposable: Disposable? = null

    /**
     * 宝物列表
     */
    fun indexGetGoods(isLoadMore: Boolean = false) {
        // Each call builds a new listener; page state lives in mGoodsRequest, so every call shares
        // one request object.
        val listener = object : ViewModelSubscribe<GoodsResponse>(goodsLiveData) {
            override fun onSuccess(resp: GoodsResponse) {
                // loadMore is set from the page before it is incremented, so the first page
                // (page 1) gives false and later pages give true. For example, after two loads
                // page is 3 and the next result is marked as load-more.
                resp.loadMore = mGoodsRequest.page > 1
                super.onSuccess(resp)
                // The page moves on only after a success, so a failed load-more retries the same
                // page on the next call.
                mGoodsRequest.page++
            }
        }

        // A fresh load resets to page 1 and cancels a load-more that is still pending, so its late
        // response can neither be taken for the fresh page nor move the page on.
        if (!isLoadMore) {
            mGoodsRequest.page = 1
            goodsDisposable?.let { dispose.remove(it) }
        }

        // mGoodsRequest is passed as it is, so any filters already set on it (outside this method)
        // apply to every page.
        val indexGetGoods = indexGetGoods(mGoodsRequest, listener)
        goodsDisposable = indexGetGoods
        dispose.add(indexGetGoods)
    }

    /**
     * 宝物分类列表
     */
    fun indexGetCategory() {
        dispose.add(indexGetCategory(ViewModelSubscribe(categoryLiveData)))
    }

    /**
     * 石头收藏
     */
    fun indexAddGoodsCollection(goodsId: Int) {
        dispose.add(indexAddGoodsCollection(
            goodsId,
            object :
                ViewModelSubscribe<GoodsCollectionResponse>(goodsCollectionLiveData) {
                override fun onSuccess(resp: GoodsCollectionResponse) {
                    // The response is tagged with the requested goodsId before it is posted, so
                    // observers know which item changed.
                    resp.goodsId = goodsId
                    super.onSuccess(resp)
                }
            }))
    }

    /**
     * 合并石头
     */
    fun indexSynthesisGoods(goodsId: Int) {
        dispose.add(
            indexSynthesisGoods(goodsId, ViewModelSubscribe(synthesisLiveData)))
    }

    /**
     * 搜索词
     */
    fun indexGetSearchWords() {
        dispose.add(indexGetSearchWords(ViewModelSubscribe(searchLiveData)))
    }

    /**
     * 首页公告/播报
     */
    fun indexGetNotice(page: Int = 1, limit: Int = 20) {
        dispose.add(indexGetNotice(page, limit, ViewModelSubscribe(noticeLiveData)))
    }

    /**
     * 合并石头日志
     */
    fun indexGetOrderLog(page: Int = 1, limit: Int = 500) {
        // limit defaults to 500, so one call normally fetches the whole log in a single page.
        dispose.add(indexGetOrderLog(page, limit, ViewModelSubscribe(mergeLiveData)))
    }
}
