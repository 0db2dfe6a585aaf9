/*
 * Shows a single image on the prize-pool screen, loaded through a view model scoped to this
 * fragment. Every resume asks the view model for the image with key "daily_image". The observer
 * registered in initView handles only successful responses that carry an image path. It then loads
 * that path into the ImageView, adding a host prefix when the path has no scheme.
 */
package com.ixronia.hunt.task

import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.base.loadCenterImage
import com.module.lemlin.mode.ViewModeFragment
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.OtherImageResponse
import com.ixronia.hunt.mode.GridViewMode

class GridPrizePoolFragment : ViewModeFragment<GridViewMode>() {

    companion object {
        fun newInstance(): GridPrizePoolFragment {
            return GridPrizePoolFragment()
        }
    }

    /**
     * Passing this as the owner gives each fragment its own GridViewMode instance, so the LiveData
     * observed here is not the same object as the ranking fragment's.
     */
    override fun viewModel(): GridViewMode {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(GridViewMode::class.java)
    }

    override fun onResume() {
        super.onResume()
        // The fetch runs on each resume, so returning to the screen reloads the image.
        viewModel.otherGetImage("daily_image")
    }

    override fun initView() {
        viewModel.otherImageLiveData.observe(this, object : Observer<HttpServiceResponse<OtherImageResponse>> {

            override fun onChanged(response: HttpServiceResponse<OtherImageResponse>) {
                // Loading and failure states are dropped, so whatever image was shown before stays
                // in place.
                if (response.status != Status.SUCCESS) return
                response.httpData?.data?.image?.let {
                    val imageView = requireView().findViewById<ImageView>(R.id.ivGridPrizePoolImage)
                    // Relative image paths are prefixed with the image host
                    val url = if (it.take(5).contains("http") || it.take(5).contains("https"))
                        it else "http://images.example$it"
                    imageView.loadCenterImage(url)
                }
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.fragment_grid_prize_pool
}
