package platform.activity;

/**
 * Receives the grant results of a permission request, one per permission asked for.
 */
public interface PermissionCallback {
	/**
	 * grants[i] answers the i-th permission of the request.
	 */
	void onResult(int[] grants);
}
