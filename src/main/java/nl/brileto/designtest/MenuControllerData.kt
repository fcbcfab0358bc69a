/*
 * Holds a menu header's settings as one immutable value: colors, title, search options, icons and
 * callbacks. Each field has a default, so callers pass only what they change, and the values are
 * read back through the getter aliases and the statusBarColor function below.
 */
package nl.brileto.designtest

import android.view.View
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor

/**
 * Kotlin evaluates defaults left to right, so statusBarColor is lightened from the header color
 * passed in, and foregroundColor copies textColor. A copy() that changes only the header or text
 * color keeps the old derived values.
 */
data class MenuControllerData(
		val headerBackgroundColor: AppColor = Node.defaultColors(Node.Colors.BaseColor),
		val backgroundColor: AppColor = Node.defaultColors(Node.Colors.BackgroundColor),
		val contrastColor: AppColor = Node.defaultColors(Node.Colors.ContrastColor),
		val textColor: AppColor = Node.defaultColors(Node.Colors.TextColor),
		val tabHighlight: AppColor = Node.defaultColors(Node.Colors.HighlightColor),
		val tabLowlight: AppColor = Node.defaultColors(Node.Colors.LowlightColor),
		val allow_shadow: Boolean = true,
		val _title_entered: String = "",
		val subTitle: String = "",
		val header_style: String = "small",
		val leftAction: String = "",
		val searchHint: String = "",
		val searchIcon: String = "md-search",
		val clearIcon: String = "md-close",
		val searchPlaceHolder: String = "Zoeken",
		val pageType: String = "plain",
		val showSearch: Boolean = false,
		val leftIconAction: AlmanCallback<View>? = null,
		val searchCurrent: AlmanCallback<String>? = null,
		val linkAction: AlmanCallback<Link>? = null,
		val searchAction: AlmanCallback<View>? = null,
		val listItems: List<MenuIcon> = emptyList(),
		val progress: Double = 0.0,
		val statusBarColor: AppColor = headerBackgroundColor.lighten(80),
		val followNavBar: Boolean = true,
		val foregroundColor: AppColor = textColor,
		val searchUpdateCallback: AlmanCallback<View>? = null,
		val rightIcon: MenuIcon? = null,
		val rightIcons: List<MenuIcon> = emptyList()
) {
	// The names MenuController reads, for the fields the pages fill in
	val baseColor get() = headerBackgroundColor
	val title get() = _title_entered
	val style get() = header_style
	val backIcon get() = leftAction
	val searchText get() = searchPlaceHolder
	val pageMode get() = pageType
	val searchEnabled get() = showSearch
	/**
	 * Null unless leftIconAction is set, so readers must handle its absence; the other callback
	 * aliases are the same.
	 */
	val backCallback get() = leftIconAction
	val searchQueryCallbackHolder get() = searchCurrent
	val linkHandler get() = linkAction
	val searchButtonClick get() = searchAction
	val menuItems get() = listItems

	/**
	 * Returns the statusBarColor property unchanged, including its derived default.
	 */
	fun statusBarColor(): AppColor {
		return statusBarColor
	}

}
