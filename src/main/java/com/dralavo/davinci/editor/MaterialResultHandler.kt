/*
 * Closes the loading indicator first. On success it saves the material and reports the selection
 * to the callback, but only if both id and name are non-null; on failure it shows an export-error
 * toast.
 */
package com.dralavo.davinci.editor

import android.widget.Toast

import app.ui.dismissLoading

import com.dralavo.davinci.R

internal fun EditFragment.handleMaterialResult(isOk: Boolean, currentInfoId: String?, currentInfoName: String?, isVip: Boolean) {
  dismissLoading()
  if (isOk) {
    if (currentInfoId != null && currentInfoName != null) {
      saveMaterial()
      callback?.onSelect(currentInfoName, currentInfoId, materialIds, isVip)
    }
  } else {
    Toast.makeText(requireContext(), R.string.de_pic_export_error, Toast.LENGTH_LONG).show()
  }
}
