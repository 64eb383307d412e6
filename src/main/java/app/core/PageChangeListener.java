package app.core;

/**
 * Callbacks for page selection and scroll progress, keyed by page position.
 */
public interface PageChangeListener {

	void onPageSelected(int position);

	void onPageScrolled(int position, int offset);

}
