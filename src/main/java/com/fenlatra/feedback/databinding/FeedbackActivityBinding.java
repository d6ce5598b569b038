/*
 * View binding for the feedback screen layout. bind looks up each required child of a LinearLayout
 * root by resource id and, once all are found, returns an object whose final fields expose them.
 * The lookups run in a fixed order and stop at the first missing view, which is reported by
 * resource name in a NullPointerException. The constructor only stores references, and getRoot
 * returns the root that was passed to bind.
 */
package com.fenlatra.feedback.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlatra.feedback.R;

public final class FeedbackActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Bound from resource id btnBackIv, not an id that matches the field name.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final EditText contactEt;

  @NonNull
  public final EditText contentEt;

  /**
   * Bound from resource id imgFl.
   */
  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final TextView submitTv;

  @NonNull
  public final TextView typeBugTv;

  @NonNull
  public final TextView typeOtherTv;

  @NonNull
  public final TextView typeSuggestionTv;

  @NonNull
  public final TextView typeViolationTv;

  @NonNull
  public final ImageView uploadIv;

  @NonNull
  public final TextView uploadTv;

  /**
   * Stores the views as given, without checks; bind is the path that ensures every argument is
   * non-null.
   */
  public FeedbackActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
      @NonNull EditText contactEt, @NonNull EditText contentEt,
      @NonNull FrameLayout imageContainer, @NonNull TextView submitTv, @NonNull TextView typeBugTv,
      @NonNull TextView typeOtherTv, @NonNull TextView typeSuggestionTv,
      @NonNull TextView typeViolationTv, @NonNull ImageView uploadIv, @NonNull TextView uploadTv) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.contactEt = contactEt;
    this.contentEt = contentEt;
    this.imageContainer = imageContainer;
    this.submitTv = submitTv;
    this.typeBugTv = typeBugTv;
    this.typeOtherTv = typeOtherTv;
    this.typeSuggestionTv = typeSuggestionTv;
    this.typeViolationTv = typeViolationTv;
    this.uploadIv = uploadIv;
    this.uploadTv = uploadTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackActivityBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id still set to the missing view's id, so
    // the code after the block can name it. Success returns from inside the block.
    missingId: {
      id = R.id.btnBackIv;
      // A null result means no child has this id, which ends binding at this view.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.contact_et;
      EditText contactEt = ViewBindings.findChildViewById(rootView, id);
      if (contactEt == null) {
        break missingId;
      }

      id = R.id.content_et;
      EditText contentEt = ViewBindings.findChildViewById(rootView, id);
      if (contentEt == null) {
        break missingId;
      }

      id = R.id.imgFl;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.submitTv;
      TextView submitTv = ViewBindings.findChildViewById(rootView, id);
      if (submitTv == null) {
        break missingId;
      }

      id = R.id.typeBugTv;
      TextView typeBugTv = ViewBindings.findChildViewById(rootView, id);
      if (typeBugTv == null) {
        break missingId;
      }

      id = R.id.typeOtherTv;
      TextView typeOtherTv = ViewBindings.findChildViewById(rootView, id);
      if (typeOtherTv == null) {
        break missingId;
      }

      id = R.id.typeSuggestionTv;
      TextView typeSuggestionTv = ViewBindings.findChildViewById(rootView, id);
      if (typeSuggestionTv == null) {
        break missingId;
      }

      id = R.id.typeViolationTv;
      TextView typeViolationTv = ViewBindings.findChildViewById(rootView, id);
      if (typeViolationTv == null) {
        break missingId;
      }

      id = R.id.uploadIv;
      ImageView uploadIv = ViewBindings.findChildViewById(rootView, id);
      if (uploadIv == null) {
        break missingId;
      }

      id = R.id.uploadTv;
      TextView uploadTv = ViewBindings.findChildViewById(rootView, id);
      if (uploadTv == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FeedbackActivityBinding((LinearLayout) rootView, backButton, contactEt,
          contentEt, imageContainer, submitTv, typeBugTv, typeOtherTv, typeSuggestionTv,
          typeViolationTv, uploadIv, uploadTv);
    }
    // Reached only after a break. For example, if contentEt is missing, id holds R.id.content_et
    // and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
