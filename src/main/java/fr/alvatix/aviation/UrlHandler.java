package fr.alvatix.aviation;

/** Implemented by screens that can handle a clicked URL */
public interface UrlHandler {

	/** Handles the given URL */
	void openUrl(String URL);


}
