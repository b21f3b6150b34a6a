/*
 * Draws a horizontal row of dots, one per pager page, with the current page's dot in its own
 * radius and colour and every dot backed by a soft radial shadow. The view registers itself as a
 * ViewPager page-change listener and forwards each callback to an optional second listener. A page
 * selection either moves the highlight or, when the adapter's page count has changed, triggers a
 * relayout. When fade-when-idle is on, scroll callbacks drive alpha animations on the whole view,
 * so the dots appear while paging and fade out once the pager settles. The visible flag records
 * which way the latest fade is heading.
 */
package ch.pete.wakeupwell.wear.editalarm

import android.animation.Animator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.os.Build
import android.support.wearable.view.SimpleAnimatorListener
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import ch.pete.wakeupwell.R
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.max

@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
class ViewPagerDotsPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) :
    View(context, attrs, defStyle), OnPageChangeListener {

    /**
     * Number of dots drawn. It is set from the adapter count in updatePage, or fixed for the
     * editor preview; with 0 or 1 pages onDraw draws nothing.
     */
    private var pageCount: Int = 0
    /**
     * Index of the highlighted dot, compared with each loop index in onDraw; a value outside 0
     * until pageCount highlights no dot.
     */
    private var currentPage: Int = 0
    /**
     * Pixel distance between neighbouring dot centres. It is also the width each page adds in
     * onMeasure, so changing it needs a relayout.
     */
    private var dotSpacing: Int = 0
    var dotRadius: Float = 0f
        private set
    var dotRadiusSelected: Float = 0f
        private set
    private var dotColor: Int = 0
    private var dotColorSelected: Int = 0
    private val dotPaint: Paint
    private val dotShadowPaint: Paint
    private val dotSelectedPaint: Paint
    private val dotSelectedShadowPaint: Paint
    var dotFadeInDuration: Int = 0
        private set
    /**
     * Pause in milliseconds between the end of the fade-in and the start of the fade-out in
     * fadeInThenOut. Setting it has no immediate effect; it is read when that fade-out is
     * scheduled.
     */
    var dotFadeOutDelay: Int = 0
    var dotFadeOutDuration: Int = 0
        private set

    /**
     * Enables the scroll-driven fading; when false the scroll callbacks start no animations.
     */
    private var dotFadeWhenIdle: Boolean = false
    /**
     * The shadow offset moves only the shadow circle in onDraw; dotShadowDy is also added to the
     * measured height.
     */
    private var dotShadowDx: Float = 0f
    private var dotShadowDy: Float = 0f
    /**
     * Width of the shadow ring beyond each dot's radius; both shadow gradients and the measured
     * height include it.
     */
    private var dotShadowRadius: Float = 0f
    private var dotShadowColor: Int = 0
    private var pager: ViewPager? = null
    private var pageChangeListener: OnPageChangeListener? = null
    /**
     * Adapter captured in setPager; pageCount follows this adapter's count each time updatePage
     * runs.
     */
    private var adapter: PagerAdapter? = null
    /**
     * Last scroll state seen. It filters repeated state callbacks and lets onPageScrolled tell a
     * drag from a settle.
     */
    private var scrollState: Int = 0

    // true while the dots are shown or being faded in
    private var visible: Boolean = false

    init {
        // Values missing from the layout fall back to DotsPageIndicatorStyle, then to the 0 or
        // false defaults given to each getter.
        val a = context.obtainStyledAttributes(attrs, R.styleable.DotsPageIndicator, 0, R.style.DotsPageIndicatorStyle)
        this.dotSpacing = a.getDimensionPixelOffset(R.styleable.DotsPageIndicator_dpiDotSpacing, 0)
        this.dotRadius = a.getDimension(R.styleable.DotsPageIndicator_dpiDotRadius, 0f)
        this.dotRadiusSelected = a.getDimension(R.styleable.DotsPageIndicator_dpiDotRadiusSelected, 0f)
        this.dotColor = a.getColor(R.styleable.DotsPageIndicator_dpiDotColor, 0)
        this.dotColorSelected = a.getColor(R.styleable.DotsPageIndicator_dpiDotColorSelected, 0)
        this.dotFadeOutDelay = a.getInt(R.styleable.DotsPageIndicator_dpiDotFadeOutDelay, 0)
        this.dotFadeOutDuration = a.getInt(R.styleable.DotsPageIndicator_dpiDotFadeOutDuration, 0)
        this.dotFadeInDuration = a.getInt(R.styleable.DotsPageIndicator_dpiDotFadeInDuration, 0)
        this.dotFadeWhenIdle = a.getBoolean(R.styleable.DotsPageIndicator_dpiDotFadeWhenIdle, false)
        this.dotShadowDx = a.getDimension(R.styleable.DotsPageIndicator_dpiDotShadowDx, 0f)
        this.dotShadowDy = a.getDimension(R.styleable.DotsPageIndicator_dpiDotShadowDy, 0f)
        this.dotShadowRadius = a.getDimension(R.styleable.DotsPageIndicator_dpiDotShadowRadius, 0f)
        this.dotShadowColor = a.getColor(R.styleable.DotsPageIndicator_dpiDotShadowColor, 0)
        // The TypedArray is released once all attributes are copied into fields.
        a.recycle()

        this.dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.dotPaint.color = this.dotColor
        this.dotPaint.style = Paint.Style.FILL
        this.dotShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.dotSelectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.dotSelectedPaint.color = this.dotColorSelected
        this.dotSelectedPaint.style = Paint.Style.FILL
        // The shadow paints have no shader yet; updatePaints at the end of init installs their
        // gradients before the first draw.
        this.dotSelectedShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        this.scrollState = ViewPager.SCROLL_STATE_IDLE

        // sample content for the layout editor preview
        if (this.isInEditMode) {
            // Fake pages give the layout editor five dots with the third one highlighted; fading
            // is forced off so the preview stays visible.
            this.pageCount = 5
            this.currentPage = 2
            this.dotFadeWhenIdle = false
        }
        if (this.dotFadeWhenIdle) {
            visible = false
            // With fading on, the view starts hidden: alpha goes to 0 after a fixed 2000 ms delay
            // rather than dotFadeOutDelay. visible is false, so the first scroll fades the dots
            // in.
            this.animate().alpha(0f).setStartDelay(2000).setDuration(this.dotFadeOutDuration.toLong()).start()
        }
        updatePaints()
    }

    /**
     * Cancelling first stops any running fade from fighting the new one; alpha then rises to 1
     * with no delay.
     */
    private fun fadeIn() {
        visible = true
        this.animate().cancel()
        this.animate().alpha(1f).setStartDelay(0).setDuration(this.dotFadeInDuration.toLong()).start()
    }

    /**
     * Flashes the dots when the pager goes idle while they are hidden. The fade-in runs first, and
     * on completion a fade-out is queued after dotFadeOutDelay. The fade-out clears the listener
     * so it does not chain again.
     */
    private fun fadeInThenOut() {
        visible = true
        this.animate().cancel()
        this.animate().alpha(1f).setStartDelay(0)
            .setDuration(this.dotFadeInDuration.toLong())
            .setListener(object : SimpleAnimatorListener() {
                override fun onAnimationComplete(animator: Animator) {
                    visible = false
                    this@ViewPagerDotsPageIndicator.animate().alpha(0f).setListener(null)
                        .setStartDelay(this@ViewPagerDotsPageIndicator.dotFadeOutDelay.toLong())
                        .setDuration(this@ViewPagerDotsPageIndicator.dotFadeOutDuration.toLong()).start()
                }
            }).start()
    }

    /**
     * Hides the dots at once: it cancels any fade in progress and animates alpha to 0 with no
     * delay.
     */
    private fun fadeOut() {
        visible = false
        this.animate().cancel()
        this.animate().alpha(0f).setStartDelay(0).setDuration(this.dotFadeOutDuration.toLong()).start()
    }

    /**
     * Without an adapter the count becomes 0. A changed count relayouts, because the measured
     * width depends on pageCount. For example, pageCount 0 with an adapter count of 4 becomes 4
     * and requests a layout, while the same count with a new page only redraws.
     */
    private fun updatePage(page: Int) {
        val numPages = this.adapter?.count

        if (numPages == null || numPages != this.pageCount) {
            this.pageCount = numPages ?: 0
            this.currentPage = page
            requestLayout()
        } else if (page != this.currentPage) {
            this.currentPage = page
            invalidate()
        }
    }

    /**
     * The shader is centred on the canvas origin with radius radius + shadowRadius. It is solid
     * shadowColor out to the dot radius and then fades to transparent. For example, radius 4 and
     * shadow 2 give maxRadius 6 and stops 0, 0.667 and 1.
     */
    private fun applyDotPaints(
        paint: Paint,
        shadowPaint: Paint,
        radius: Float,
        shadowRadius: Float,
        color: Int,
        shadowColor: Int
    ) {
        val maxRadius = radius + shadowRadius
        shadowPaint.shader = RadialGradient(
            0f,
            0f,
            maxRadius,
            intArrayOf(shadowColor, shadowColor, Color.TRANSPARENT),
            floatArrayOf(0f, radius / maxRadius, 1f),
            Shader.TileMode.CLAMP
        )
        paint.color = color
        paint.style = Paint.Style.FILL
    }

    /**
     * Both dot kinds share the shadow radius and colour; they differ only in dot radius and fill
     * colour. Any change to those values must call this before redrawing.
     */
    private fun updatePaints() {
        applyDotPaints(this.dotPaint, this.dotShadowPaint, this.dotRadius, this.dotShadowRadius, this.dotColor, this.dotShadowColor)
        applyDotPaints(this.dotSelectedPaint, this.dotSelectedShadowPaint, this.dotRadiusSelected, this.dotShadowRadius, this.dotColorSelected,
            this.dotShadowColor)
    }

    /**
     * Converts any unit to milliseconds and truncates to Int; for example, 2 SECONDS stores 2000.
     */
    fun setDotFadeOutDuration(duration: Int, unit: TimeUnit) {
        this.dotFadeOutDuration = TimeUnit.MILLISECONDS.convert(duration.toLong(), unit).toInt()
    }

    fun getDotColor(): Int {
        return this.dotColor
    }

    fun getDotColorSelected(): Int {
        return this.dotColorSelected
    }

    fun getDotFadeWhenIdle(): Boolean {
        return this.dotFadeWhenIdle
    }

    fun getDotShadowColor(): Int {
        return this.dotShadowColor
    }

    fun getDotShadowDx(): Float {
        return this.dotShadowDx
    }

    fun getDotShadowDy(): Float {
        return this.dotShadowDy
    }

    fun getDotShadowRadius(): Float {
        return this.dotShadowRadius
    }

    fun getDotSpacing(): Float {
        return this.dotSpacing.toFloat()
    }

    /**
     * The canvas is translated to each dot centre, and the shadow is drawn before the dot so the
     * dot sits on top. With paddingLeft 4, spacing 20 and 3 pages, the centres fall at x = 14, 34
     * and 54. The save and restore calls undo the translations.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val pageCount = this.pageCount
        if (pageCount <= 1) return

        val cX = paddingLeft + this.dotSpacing / 2f
        val cY = height / 2f
        canvas.save()
        canvas.translate(cX, cY)
        for (ii in 0 until pageCount) {
            if (ii == this.currentPage) {
                canvas.drawCircle(this.dotShadowDx, this.dotShadowDy, this.dotRadiusSelected + this.dotShadowRadius, this.dotSelectedShadowPaint)
                canvas.drawCircle(0f, 0f, this.dotRadiusSelected, this.dotSelectedPaint)
            } else {
                canvas.drawCircle(this.dotShadowDx, this.dotShadowDy, this.dotRadius + this.dotShadowRadius, this.dotShadowPaint)
                canvas.drawCircle(0f, 0f, this.dotRadius, this.dotPaint)
            }
            canvas.translate(this.dotSpacing.toFloat(), 0f)
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth: Int
        val measuredHeight: Int
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // An EXACTLY spec is taken as given; otherwise the width is pageCount × spacing plus
        // horizontal padding.
        measuredWidth = if (widthMode == View.MeasureSpec.EXACTLY) {
            View.MeasureSpec.getSize(widthMeasureSpec)
        } else {
            this.pageCount * this.dotSpacing + this.paddingLeft + this.paddingRight
        }

        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        measuredHeight = if (heightMode == View.MeasureSpec.EXACTLY) {
            View.MeasureSpec.getSize(heightMeasureSpec)
        } else {
            (ceil((2f * max(this.dotRadius + this.dotShadowRadius, this.dotRadiusSelected + this.dotShadowRadius)).toDouble()).toInt() +
                    this.dotShadowDy).toInt() + this.paddingTop + this.paddingBottom
        }

        // resolveSizeAndState caps the desired size at an AT_MOST limit and otherwise keeps it.
        setMeasuredDimension(
            View.resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
            View.resolveSizeAndState(measuredHeight, heightMeasureSpec, 0)
        )
    }

    /**
     * Acts only on a real change of state. When fading is on and the pager settles, visible dots
     * fade out now and hidden dots flash in and out. The callback is forwarded whether or not
     * fading is on.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (this.scrollState != state) {
            this.scrollState = state
            if (this.dotFadeWhenIdle && state == ViewPager.SCROLL_STATE_IDLE) {
                if (visible) fadeOut()
                else fadeInThenOut()
            }
        }
        this.pageChangeListener?.onPageScrollStateChanged(state)
    }

    /**
     * Any nonzero offset means the pager is between pages, so hidden dots fade in. A zero offset
     * while still dragging fades visible dots out.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (this.dotFadeWhenIdle) {
            if (positionOffset != 0f) {
                if (!visible) fadeIn()
            } else if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && visible) {
                fadeOut()
            }
        }
        this.pageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(page: Int) {
        if (page != this.currentPage) updatePage(page)
        this.pageChangeListener?.onPageSelected(page)
    }

    fun setDotColor(color: Int) {
        if (this.dotColor != color) {
            this.dotColor = color
            updatePaints()
            invalidate()
        }
    }

    fun setDotColorSelected(color: Int) {
        if (this.dotColorSelected != color) {
            this.dotColorSelected = color
            updatePaints()
            invalidate()
        }
    }

    /**
     * Turning fading off brings hidden dots back. Turning it on hides nothing at once; hiding
     * starts at the next settle.
     */
    fun setDotFadeWhenIdle(fadeWhenIdle: Boolean) {
        this.dotFadeWhenIdle = fadeWhenIdle
        if (!fadeWhenIdle && !visible) {
            fadeIn()
        }
    }

    fun setDotRadius(radius: Int) {
        val newRadius = radius.toFloat()
        if (this.dotRadius != newRadius) {
            this.dotRadius = newRadius
            updatePaints()
            invalidate()
        }
    }

    fun setDotRadiusSelected(radius: Int) {
        val newRadius = radius.toFloat()
        if (this.dotRadiusSelected != newRadius) {
            this.dotRadiusSelected = newRadius
            updatePaints()
            invalidate()
        }
    }

    /**
     * Unlike the colour setters, this always rebuilds the paints and redraws, even when the colour
     * is unchanged.
     */
    fun setDotShadowColor(color: Int) {
        this.dotShadowColor = color
        updatePaints()
        invalidate()
    }

    /**
     * Only a redraw is needed because the gradient shaders do not depend on the shadow offset.
     */
    fun setDotShadowDx(dx: Float) {
        this.dotShadowDx = dx
        invalidate()
    }

    fun setDotShadowDy(dy: Float) {
        this.dotShadowDy = dy
        invalidate()
    }

    fun setDotShadowRadius(radius: Float) {
        if (this.dotShadowRadius != radius) {
            this.dotShadowRadius = radius
            updatePaints()
            invalidate()
        }
    }

    /**
     * This needs a relayout rather than a redraw because the measured width is pageCount ×
     * spacing.
     */
    fun setDotSpacing(spacing: Int) {
        if (this.dotSpacing != spacing) {
            this.dotSpacing = spacing
            requestLayout()
        }
    }

    /**
     * Holds a single forward target; a new call replaces the previous listener.
     */
    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        this.pageChangeListener = listener
    }

    /**
     * Detaches from any previous pager before attaching to the new one, then captures its adapter.
     * On every call, including with the same pager, a non-empty adapter resets the highlight to
     * page 0.
     */
    fun setPager(pager: ViewPager) {
        if (this.pager != pager) {
            if (null != this.pager) {
                this.pager!!.removeOnPageChangeListener(this)
                this.pager = null
            }
            this.pager = pager
            pager.addOnPageChangeListener(this)
            this.adapter = pager.adapter
        }
        if (null != this.adapter && this.adapter!!.count > 0) updatePage(0)
    }

}
