/*
 * Implements the PermissionUtils callback listener interface, adding nothing beyond a constructor
 * that takes a PermissionUtils.
 */
package app.permission;

import com.fenlatra.util.permission.PermissionUtils;

public final class PermissionListener implements PermissionUtils.Callback.Listener
{

	public PermissionListener(final PermissionUtils permissionUtils)
	{
	}
}
