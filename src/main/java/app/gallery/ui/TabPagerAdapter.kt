/*
 * Pager adapter for three fixed pages that are inflated when the pager asks: position 0 is video,
 * 1 is screenshot and any other is settings. Each inflated page is stored in pageViews at its
 * index so other code can reach it. destroyItem only removes the view from the container and
 * leaves its pageViews entry in place.
 */
package app.gallery.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import app.ui.listeners.BaseOverlayLayout
import com.qualedex.screen.capture.R

class TabPagerAdapter(private val activity: AppCompatActivity) : PagerAdapter() {

    val pageViews = arrayOfNulls<BaseOverlayLayout>(3)

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getCount(): Int {
        return 3
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutResourceId = if (position == 0) R.layout.fragment_video else if (position == 1) R.layout.fragment_screenshot else  R.layout.fragment_setting
        val inflater = activity.layoutInflater
        val view = inflater.inflate(layoutResourceId, container, false)
        container.addView(view)
        // The cast requires the root of each of the three layouts to be a BaseOverlayLayout;
        // otherwise it throws.
        pageViews[position] = view as BaseOverlayLayout
        return view
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        // Each page's key object is its own view, so identity comparison suffices.
        return view == item
    }

}
