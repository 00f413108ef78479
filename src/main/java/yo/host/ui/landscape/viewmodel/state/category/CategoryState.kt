/*
 * Carries one flag: whether categories are being loaded now.
 */
package yo.host.ui.landscape.viewmodel.state.category

class CategoryState(@JvmField val isLoading: Boolean)
