package app.core;

/**
 * Callbacks for page selection and scroll progress, keyed by page position.
 */
public interface DragSwipeListener {

	void onPageSelected(int position);

	void onPageScrolled(int position, int offset);

}
