/*
 * Places one native ad view inside a fixed host container and styles it from a NativeAdLayout
 * config. apply() stores the config, makes the ad the container's only child, sizes and positions
 * it for the current orientation, then themes the root as the background and walks every
 * descendant, matching known view ids to theme and design entries. Colors, fonts, alignment,
 * corners and borders come from nativeAdTheme, while sizes and positions come from the design of
 * the format chosen for the current orientation. On rotation the orientation handler re-runs
 * refreshContainer, and destroy() stops those callbacks and empties the container.
 */
package com.lormeren.smartads.adtype.nativead.utils

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.R
import com.lormeren.smartads.SmartAdsPlugin
import com.lormeren.smartads.entity.nativead.Ad
import com.lormeren.smartads.entity.nativead.Design
import com.lormeren.smartads.entity.nativead.NativeAdConfig
import com.lormeren.smartads.entity.nativead.NativeAdFormatByOrientation
import com.lormeren.smartads.entity.nativead.NativeAdLayout
import com.lormeren.smartads.entity.nativead.theme.text.AdTextView
import com.lormeren.smartads.entity.nativead.theme.view.AdView
import com.lormeren.smartads.helper.HelperThemeAd
import com.lormeren.smartads.helper.UtilDimension
import kotlin.math.roundToInt

class NativeAdLayoutHandler {

    /**
     * On rotation this re-sizes and re-positions the root ad view, then re-applies the
     * per-element themes and designs for the new orientation.
     */
    private val orientationHandler = NativeAdOrientationHandler {
        refreshContainer()
        (parentView.getChildAt(0) as? ViewGroup)?.let { traverseAndApplyThemes(it) }
    }
    /**
     * Looked up once at construction, so the activity must already contain the container view,
     * otherwise the !! throws.
     */
    private val parentView = AppEngine.instance().getActivity().findViewById<ViewGroup>(SmartAdsPlugin.NATIVE_AD_CONTAINER_ID)!!
    /**
     * Set only by apply(); refreshContainer, getFormatByOrientation and every theme lookup read it
     * and throw UninitializedPropertyAccessException if used before then.
     */
    private lateinit var layoutConfig: NativeAdLayout

    fun getParentView(): ViewGroup = parentView

    /**
     * Order matters: the config is stored first because refreshContainer reads it, the view is
     * added before the refresh because the refresh sizes child 0, and rotation callbacks are
     * enabled last so none can run before layoutConfig exists.
     */
    fun apply(adView: FrameLayout, config: NativeAdConfig) {
        layoutConfig = config.adLayout

        // Clearing first guarantees adView is child 0, which refreshContainer relies on.
        parentView.removeAllViews()
        parentView.addView(adView)
        refreshContainer()
        applyThemeToView(adView, NativeAdViewType.BACKGROUND)
        traverseAndApplyThemes(adView)

        orientationHandler.enable()
    }

    /**
     * After the container is cleared, a late refreshContainer call would find no child and return
     * early.
     */
    fun destroy() {
        orientationHandler.disable()
        parentView.removeAllViews()
    }

    /**
     * Copies the orientation's size and position onto the root ad view and its inner container.
     * Values are rounded to whole pixels with no dp conversion, so a width of 320.6 becomes 321
     * px.
     */
    private fun refreshContainer() {
        val format = getFormatByOrientation()
        // Returns without changes when there is no child, either before apply or after destroy.
        val containerView = parentView.getChildAt(0) ?: return

        // Both coordinates must be present in the chosen format, or the !! throws.
        val x = format.position.x!!.toFloat()
        val y = format.position.y!!.toFloat()
        val width = format.size.width.toFloat().roundToInt()
        val height = format.size.height.toFloat().roundToInt()

        containerView.layoutParams = FrameLayout.LayoutParams(width, height)
        containerView.x = x
        containerView.y = y

        // The inflated ad must contain this id; the inner container gets the same size as the
        // root.
        parentView.findViewById<FrameLayout>(R.id.container_native_ad)!!.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    /**
     * Landscape prefers landscapeRight, then landscapeLeft. Portrait prefers portrait, then
     * portraitUpsideDown. Any other or unknown orientation uses portrait. If that choice is null,
     * the result falls back to portrait, then landscapeRight, which must then be set. Example:
     * landscape with only portrait configured gives null, null, then portrait.
     */
    private fun getFormatByOrientation(): NativeAdFormatByOrientation {
        val f = layoutConfig.nativeAdFormat
        return when (AppEngine.instance().getActivity().resources?.configuration?.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> f.landscapeRight ?: f.landscapeLeft
            Configuration.ORIENTATION_PORTRAIT -> f.portrait ?: f.portraitUpsideDown
            else -> f.portrait
        } ?: f.portrait ?: f.landscapeRight!!
    }

    /**
     * Keys for the theme and design lookups. BACKGROUND has a container theme but no text style
     * and no design entry.
     */
    private enum class NativeAdViewType {
        BACKGROUND,
        ATTRIBUTION,
        ICON,
        TITLE,
        BODY,
        IMAGE,
        BUTTON,
    }

    private fun applyThemeToView(view: View, viewType: NativeAdViewType) {
        setThemeView(view, getAdViewByType(viewType))
    }

    /**
     * Applies the container style first, then the text style. Only ATTRIBUTION and BUTTON are
     * passed here, and both have a text entry; any type without one would hit the !!.
     */
    private fun applyThemeToViewWithText(view: View, viewType: NativeAdViewType) {
        setThemeView(view, getAdViewByType(viewType))
        setThemeView(view, getAdTextViewByType(viewType)!!)
    }

    /**
     * The title and body backgrounds are forced transparent, and their AdView theme entries are
     * never read here.
     */
    private fun applyThemeToTextView(view: View, viewType: NativeAdViewType) {
        view.setBackgroundColor(Color.TRANSPARENT)
        setThemeView(view, getAdTextViewByType(viewType)!!)
    }

    /**
     * A null design entry leaves the view's layout as inflated. Passing true applies the size but
     * skips the position.
     */
    private fun applyDesignToView(view: View, design: Design, viewType: NativeAdViewType, isToUpdatePosition: Boolean = false) {
        val adDesign = getDesignAdByType(viewType, design)
        adDesign?.let { setDesignComponent(it, view, isToUpdatePosition) }
    }

    /**
     * Depth-first walk that reads the design for the current orientation on each call. A child
     * whose id matches gets its theme and design. Then every ViewGroup child is descended into
     * whether or not it matched, so matching views nested at any depth are styled too.
     */
    private fun traverseAndApplyThemes(viewGroup: ViewGroup) {
        val design = getFormatByOrientation().design
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)

            when (child.id) {
                R.id.ad_attribution -> {
                    applyThemeToViewWithText(child, NativeAdViewType.ATTRIBUTION)
                    applyDesignToView(child, design, NativeAdViewType.ATTRIBUTION)
                }
                R.id.title_text_view -> {
                    applyThemeToTextView(child, NativeAdViewType.TITLE)
                    applyDesignToView(child, design, NativeAdViewType.TITLE)
                }
                R.id.body_text_view -> {
                    applyThemeToTextView(child, NativeAdViewType.BODY)
                    applyDesignToView(child, design, NativeAdViewType.BODY)
                }
                R.id.icon_image_view -> {
                    applyThemeToView(child, NativeAdViewType.ICON)
                    applyDesignToView(child, design, NativeAdViewType.ICON)
                }
                R.id.cta_button -> {
                    applyThemeToViewWithText(child, NativeAdViewType.BUTTON)
                    applyDesignToView(child, design, NativeAdViewType.BUTTON)
                }
                R.id.media_view_container -> {
                    applyThemeToView(child, NativeAdViewType.IMAGE)
                    applyDesignToView(child, design, NativeAdViewType.IMAGE)

                    // Only the first child of the media container is styled, with the IMAGE theme
                    // and size; its x and y are left as laid out.
                    if (child is ViewGroup && child.childCount != 0) {
                        applyThemeToView(child.getChildAt(0), NativeAdViewType.IMAGE)
                        applyDesignToView(child.getChildAt(0), design, NativeAdViewType.IMAGE, true)
                    }
                }
            }

            if (child is ViewGroup) {
                traverseAndApplyThemes(child)
            }
        }
    }

    /**
     * Every type maps to a non-null AdView, so applyThemeToView accepts any type, including
     * BACKGROUND.
     */
    private fun getAdViewByType(viewType: NativeAdViewType) : AdView {
        return when(viewType) {
            NativeAdViewType.BACKGROUND -> layoutConfig.nativeAdTheme.backgroundView
            NativeAdViewType.ATTRIBUTION -> layoutConfig.nativeAdTheme.adAttributionView
            NativeAdViewType.ICON -> layoutConfig.nativeAdTheme.adIconView
            NativeAdViewType.TITLE -> layoutConfig.nativeAdTheme.adTitleView
            NativeAdViewType.BODY -> layoutConfig.nativeAdTheme.adBodyView
            NativeAdViewType.IMAGE -> layoutConfig.nativeAdTheme.adImageView
            NativeAdViewType.BUTTON -> layoutConfig.nativeAdTheme.adButtonView
        }
    }

    /**
     * Returns null for BACKGROUND, ICON and IMAGE, which carry no text; callers that apply !! to
     * this must pass a text type.
     */
    private fun getAdTextViewByType(viewType: NativeAdViewType) : AdTextView? {
        return when(viewType) {
            NativeAdViewType.ATTRIBUTION -> layoutConfig.nativeAdTheme.adAttributionText
            NativeAdViewType.TITLE -> layoutConfig.nativeAdTheme.adTitleText
            NativeAdViewType.BODY -> layoutConfig.nativeAdTheme.adBodyText
            NativeAdViewType.BUTTON -> layoutConfig.nativeAdTheme.adButtonText
            else ->  null
        }
    }

    /**
     * Returns null for BACKGROUND, which has no design entry.
     */
    private fun getDesignAdByType(viewType: NativeAdViewType, design: Design) : Ad? {
        return when(viewType) {
            NativeAdViewType.ATTRIBUTION -> design.adAttribution
            NativeAdViewType.ICON -> design.adIcon
            NativeAdViewType.TITLE -> design.adTitle
            NativeAdViewType.BODY -> design.adBody
            NativeAdViewType.IMAGE -> design.adMedia
            NativeAdViewType.BUTTON -> design.adButton
            else ->  null
        }
    }



    /**
     * fontName, fontSize, fontColor and textAlignment must all be set, or the !! throws. The
     * typeface changes only when convertNameFont returns one. Button extends TextView, so the
     * Button and TextView branches do the same thing, and views that are not TextViews get no text
     * styling here.
     */
    private fun setThemeView(view: View, textConfig: AdTextView) {
        val typeface = HelperThemeAd.convertNameFont(textConfig.fontName!!)

        typeface?.let {
            when (view) {
                is Button -> view.typeface = it
                is TextView -> view.typeface = it
            }
        }

        val sizeText = textConfig.fontSize!!

        when (view) {
            is Button -> view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeText.toFloat())
            is TextView -> view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeText.toFloat())
        }

        val fontColor = textConfig.fontColor!!
        when (view) {
            is Button -> view.setTextColor(HelperThemeAd.convertStringColor(fontColor))
            is TextView -> view.setTextColor(HelperThemeAd.convertStringColor(fontColor))
        }

        val textAlignment = textConfig.textAlignment!!
        setTextAlignment(view, textAlignment)

        // Auto-sizing is enabled only for a TextView with a minimumScaleFactor that is present and
        // not exactly "1.0". The minimum is fontSize times the factor, truncated and kept below
        // the maximum and at least 1, and the maximum is fontSize, with a step of 1 in dip.
        // Example: factor "0.5" with fontSize 14 gives a range of 7 to 14. An unparsable factor
        // counts as 1.0, giving a minimum of fontSize minus 1. The library requires the maximum to
        // exceed the minimum, and the minimum to exceed 0.
        if (textConfig.minimumScaleFactor != null && view is TextView && textConfig.minimumScaleFactor != "1.0") {
            val maxTextSize = sizeText.toFloat()
            val minTextSize = (maxTextSize * (textConfig.minimumScaleFactor.toFloatOrNull() ?: 1.0f)).toInt()
                .coerceAtMost(maxTextSize.toInt() - 1).coerceAtLeast(1)

            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                view,
                minTextSize,
                maxTextSize.toInt(),
                1,
                TypedValue.COMPLEX_UNIT_DIP
            )
        }
    }

    /**
     * A missing backgroundColor gives a transparent background. setCornerRadius may then replace
     * that background with a drawable that carries the color itself.
     */
    private fun setThemeView(view: View, containerConfig: AdView) {
        view.setBackgroundColor(
            if (containerConfig.backgroundColor != null) HelperThemeAd.convertStringColor(containerConfig.backgroundColor)
            else Color.TRANSPARENT
        )

        setCornerRadius(view, containerConfig)
    }

    /**
     * Accepts "horizontal|vertical" pairs in any letter case: "right|center" becomes END or
     * CENTER_VERTICAL, and any unrecognized pair, such as "LEFT|", becomes START. The single words
     * CENTER, RIGHT and LEFT map directly. Any other value centers Buttons and start-aligns
     * everything else.
     */
    private fun setTextAlignment(view: View, alignment: String) {
        val gravity = when {
            alignment.contains("|") -> {
                val horizontalVertical = alignment.split("|")

                when {
                    horizontalVertical[0].equals("RIGHT", ignoreCase = true) &&
                            horizontalVertical[1].equals("BOTTOM", ignoreCase = true) ->
                        Gravity.END or Gravity.BOTTOM
                    horizontalVertical[0].equals("LEFT", ignoreCase = true) &&
                            horizontalVertical[1].equals("BOTTOM", ignoreCase = true) ->
                        Gravity.START or Gravity.BOTTOM
                    horizontalVertical[0].equals("RIGHT", ignoreCase = true) &&
                            horizontalVertical[1].equals("CENTER", ignoreCase = true) ->
                        Gravity.END or Gravity.CENTER_VERTICAL
                    horizontalVertical[0].equals("LEFT", ignoreCase = true) &&
                            horizontalVertical[1].equals("CENTER", ignoreCase = true) ->
                        Gravity.START or Gravity.CENTER_VERTICAL
                    horizontalVertical[0].equals("RIGHT", ignoreCase = true) &&
                            horizontalVertical[1].equals("TOP", ignoreCase = true) ->
                        Gravity.END or Gravity.TOP
                    horizontalVertical[0].equals("LEFT", ignoreCase = true) &&
                            horizontalVertical[1].equals("TOP", ignoreCase = true) ->
                        Gravity.START or Gravity.TOP
                    else -> Gravity.START
                }
            }
            alignment.equals("CENTER", ignoreCase = true) -> Gravity.CENTER
            alignment.equals("RIGHT", ignoreCase = true) -> Gravity.END
            alignment.equals("LEFT", ignoreCase = true) -> Gravity.START
            else -> if (view is Button) Gravity.CENTER else Gravity.START
        }

        // Only TextViews, Buttons included, take the gravity; other views ignore the alignment.
        when (view) {
            is TextView -> view.gravity = gravity
            is Button -> view.gravity = gravity
        }
    }

    /**
     * A uniform radius is used only when cornerRadius is set, is not "0.0", and no single corner
     * is given. If any one corner is set, it wins and the unset corners get 0. When neither case
     * applies, the background set by setThemeView stays.
     */
    private fun setCornerRadius(view: View, adView: AdView) {
        val hasEspecificCorners = adView.cornerRadiusLeftTop != null ||
                adView.cornerRadiusRightTop != null ||
                adView.cornerRadiusLeftBottom != null ||
                adView.cornerRadiusRightBottom != null

        if (adView.cornerRadius != null && adView.cornerRadius != "0.0" && !hasEspecificCorners) {
            val radius = adView.cornerRadius.toFloat()
            view.background = createGradientDrawable(adView, radius)
            return
        }

        if (hasEspecificCorners) {
            view.background = createGradientDrawableWithIndividualCorners(adView)
        }
    }

    /**
     * The radius is converted from dp through UtilDimension. Without a backgroundColor the
     * drawable has no fill, so the view shows no background color.
     */
    private fun createGradientDrawable(adView: AdView, radius: Float): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = UtilDimension.convertPxFromDp(radius)
        adView.backgroundColor?.let {
            val backgroundColorStateList = HelperThemeAd.createColorStateList(it)
            gradientDrawable.color = backgroundColorStateList
        }
        setBorder(gradientDrawable, adView)
        return gradientDrawable
    }

    private fun createGradientDrawableWithIndividualCorners(adView: AdView): GradientDrawable {
        val topLeftRadius = adView.cornerRadiusLeftTop?.toFloat() ?: 0f
        val topRightRadius = adView.cornerRadiusRightTop?.toFloat() ?: 0f
        val bottomLeftRadius = adView.cornerRadiusLeftBottom?.toFloat() ?: 0f
        val bottomRightRadius = adView.cornerRadiusRightBottom?.toFloat() ?: 0f

        // Each corner supplies the same x and y radius, which makes the corners circular; the
        // array holds two values per corner.
        val radii = floatArrayOf(
            UtilDimension.convertPxFromDp(topLeftRadius), UtilDimension.convertPxFromDp(topLeftRadius),
            UtilDimension.convertPxFromDp(topRightRadius), UtilDimension.convertPxFromDp(topRightRadius),
            UtilDimension.convertPxFromDp(bottomLeftRadius), UtilDimension.convertPxFromDp(bottomLeftRadius),
            UtilDimension.convertPxFromDp(bottomRightRadius), UtilDimension.convertPxFromDp(bottomRightRadius)
        )

        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadii = radii
        adView.backgroundColor?.let {
            val backgroundColorStateList = HelperThemeAd.createColorStateList(it)
            gradientDrawable.color = backgroundColorStateList
        }
        setBorder(gradientDrawable, adView)
        return gradientDrawable
    }

    /**
     * A stroke is drawn only when both width and color are present and the width is not "0.0". The
     * width is rounded to whole dp before conversion, so "1.4" becomes 1 dp and the fraction is
     * lost.
     */
    private fun setBorder(drawable: GradientDrawable, adView: AdView) {
        if (adView.borderWidth != null && adView.borderColor != null && adView.borderWidth != "0.0") {
            val borderWidth = adView.borderWidth.toFloat().roundToInt()
            val borderColorStateList = HelperThemeAd.createColorStateList(adView.borderColor!!)
            drawable.setStroke(UtilDimension.convertPxFromDp(borderWidth.toFloat()).roundToInt(), borderColorStateList)
        }
    }

    /**
     * Size is written in raw pixels, with no dp conversion, into the view's existing layout params
     * and then reassigned so the change takes effect. Position is set y first, then x, each only
     * when present, and the whole block is skipped when the flag is true.
     */
    private fun setDesignComponent(designAd: Ad, view: View, isToUpdatePosition: Boolean = false) {

        // Atualizar o tamanho do AdView
        designAd.size?.let { size ->
            val params = view.layoutParams
            params.width = size.width.toFloat().roundToInt()
            params.height = size.height.toFloat().roundToInt()
            view.layoutParams = params
        }

        // Alterar a posição
        if (!isToUpdatePosition) {
            designAd.position?.let { position ->
                position.y?.let { view.y = it.toFloat() }
                position.x?.let { view.x = it.toFloat() }
            }
        }
    }

}
