/*
 * Builds the onboarding slides: four in fixed order, each made from the numbered onboarding_client
 * title and message strings, a matching drawable and the same light background. Every getList call
 * makes a new list.
 */
package nl.brileto.designtest

import android.content.Context

import nl.brileto.designtest.utilities.AppColor

object LoginPagesList {
	fun getList(context: Context):List<Slide> {
		return listOf<Slide>(
				Slide(
						context.getString(R.string.onboarding_client_0_title),
						context.getString(R.string.onboarding_client_0_message),
						R.drawable.onboarding0,
						AppColor("#f9f9ff")
				),
				Slide(
						context.getString(R.string.onboarding_client_1_title),
						context.getString(R.string.onboarding_client_1_message),
						R.drawable.onboarding1,
						AppColor("#f9f9ff")
				),
				Slide(
						context.getString(R.string.onboarding_client_2_title),
						context.getString(R.string.onboarding_client_2_message),
						R.drawable.onboarding2,
						AppColor("#f9f9ff")
				),
				Slide(
						context.getString(R.string.onboarding_client_3_title),
						context.getString(R.string.onboarding_client_3_message),
						R.drawable.onboarding3,
						AppColor("#f9f9ff")
				)
		)
	}

	/**
	 * image holds a drawable resource id; background is the slide's fill colour.
	 */
	data class Slide(val title: String, val text: String, val image: Int, val background: AppColor)
}
