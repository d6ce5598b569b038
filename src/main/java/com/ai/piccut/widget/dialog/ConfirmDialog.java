/*
 * Shows a two-button confirmation dialog whose title, content, button texts, hide flags, theme and
 * callbacks all come from a Parcelable Builder. Builder.build() hands the builder to newInstance,
 * which stores it in the fragment arguments under ARG_BUILDER. onCreate reads it back and applies
 * the theme, onCreateView inflates the layout and binds the builder's values to the views, and
 * onStart sizes the window and applies the cancel and full-screen settings. A button click runs
 * the matching builder listener and then dismisses the fragment, and onDismiss then notifies the
 * separate DismissListener field.
 */
package com.ai.piccut.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ai.piccut.R;

public class ConfirmDialog extends DialogFragment {
    /**
     * The view fields stay null until bindViews runs from onCreateView.
     */
    public TextView contentView;
    /**
     * Loaded from the arguments in onCreate; bindViews, onStart and the click handlers all
     * dereference it through the static Builder accessors.
     */
    public Builder builder;
    /**
     * Not part of the builder or its parcel, so it must be set directly on each instance; it runs
     * after the superclass dismissal handling.
     */
    public DismissListener dismissListener;
    public TextView titleView;
    public TextView confirmView;
    public TextView cancelView;
    public View dividerView;

    /**
     * Public no-argument constructor so the fragment framework can recreate the dialog; all
     * configuration arrives through the arguments bundle instead.
     */
    public ConfirmDialog() {
    }

    /**
     * Same as newInstance; Builder.build() routes through here.
     */
    public static ConfirmDialog create(Builder argument) {
        return newInstance(argument);
    }

    /**
     * Stores the builder under ARG_BUILDER, the key readArguments reads, so the configuration is
     * kept with the fragment arguments when the fragment is recreated.
     */
    public static ConfirmDialog newInstance(final Builder argument) {
        final ConfirmDialog dialog = new ConfirmDialog();
        final Bundle args = new Bundle();
        args.putParcelable("ARG_BUILDER", argument);
        dialog.setArguments(args);
        return dialog;
    }

    public final void bindViews(@NonNull View root) {

        this.dividerView = root.findViewById(R.id.divider);
        this.cancelView = root.findViewById(R.id.tv_cancel);
        // When the builder text is null or empty, the button keeps the text set in the layout.
        if (!TextUtils.isEmpty(Builder.getCancelText(this.builder))) {
            this.cancelView.setText(Builder.getCancelText(this.builder));
        }
        this.cancelView.setOnClickListener((view) -> {
            this.onCancelClicked(view);
        });
        // Hiding either button also hides the divider, so with one button hidden the divider is
        // gone while the other button stays visible.
        if (Builder.isHideCancel(this.builder)) {
            this.cancelView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        }

        this.confirmView = root.findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(Builder.getConfirmText(this.builder))) {
            this.confirmView.setText(Builder.getConfirmText(this.builder));
        }
        this.confirmView.setOnClickListener((view) -> {
            this.onConfirmClicked(view);
        });
        if (Builder.isHideConfirm(this.builder)) {
            this.confirmView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        }

        this.titleView = root.findViewById(R.id.tv_title);
        this.contentView = root.findViewById(R.id.tv_content);
        // An empty or null title hides the title view rather than showing it blank, and the
        // content view below follows the same rule.
        if (!TextUtils.isEmpty(Builder.getTitle(this.builder))) {
            this.titleView.setText(Builder.getTitle(this.builder));
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(Builder.getContent(this.builder))) {
            // With html set, the content string is parsed as markup by Html.fromHtml; otherwise it
            // is shown as literal text.
            if (Builder.isHtml(this.builder)) {
                this.contentView.setText(Html.fromHtml(Builder.getContent(this.builder)));
            } else {
                this.contentView.setText(Builder.getContent(this.builder));
            }
        } else {
            this.contentView.setVisibility(View.GONE);
        }

        // Applied even when the content view is hidden; selectable has no fluent setter and can
        // only be set on the field directly.
        this.contentView.setTextIsSelectable(Builder.isSelectable(this.builder));
    }

    /**
     * The cancel callback runs before the dismissal starts; with no listener the button only
     * dismisses.
     */
    private void onCancelClicked(View view) {
        if (Builder.getCancelListener(this.builder) != null) {
            Builder.getCancelListener(this.builder).onCancel();
        }

        this.dismissSafely();
    }

    /**
     * Same order as the cancel path: the confirm callback first, then dismissSafely.
     */
    private void onConfirmClicked(View view) {
        if (Builder.getConfirmListener(this.builder) != null) {
            Builder.getConfirmListener(this.builder).onConfirm();
        }

        this.dismissSafely();
    }

    /**
     * getArguments() is null when the dialog was built with the bare constructor and no arguments,
     * and this line then throws, so instances should come from newInstance or Builder.build().
     */
    public final void readArguments() {
        this.builder = getArguments().getParcelable("ARG_BUILDER");
    }

    /**
     * Scales by the system display density and truncates toward zero, for example 280 dp gives 770
     * px at density 2.75 and 420 px at density 1.5.
     */
    public final int dpToPx(int dp) {
        return (int) ((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A theme of 0 means none was chosen, so the LoadingDialog style is used; this runs in
     * onCreate because setStyle has no effect once the dialog has been created.
     */
    public final void applyStyle() {
        if (this.builder == null) {
            return;
        }

        if (Builder.getTheme(this.builder) != 0) {
            this.setStyle(1, Builder.getTheme(this.builder));
        } else {
            this.setStyle(1, R.style.LoadingDialog);
        }
    }

    /**
     * Any exception from show is printed and swallowed, so a failed show leaves no dialog and
     * reports nothing to the caller.
     */
    public void showSafely(FragmentActivity activity) {
        try {
            this.show(activity.getSupportFragmentManager(), "confirm_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the decor view's system UI visibility only when a dialog with a window exists and
     * fullScreen is set; the guards make it a no-op otherwise.
     */
    public final void applyImmersive() {
        if (this.getDialog() != null && this.getDialog().getWindow() != null && Builder.isFullScreen(this.builder)) {
            this.getDialog().getWindow().getDecorView().setSystemUiVisibility(4866);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (this.getDialog() == null) {
            this.onGetLayoutInflater(savedInstanceState);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: applyStyle reads the builder that readArguments has just loaded, and
        // returns without styling if it is null.
        this.readArguments();
        this.applyStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs before inflation, and onStart applies the same step again later.
        this.applyImmersive();
        View view = inflater.inflate(R.layout.layout_confirm_dialog, container, false);
        this.bindViews(view);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }

    }

    @Override
    public void onStart() {
        Dialog dialog = this.getDialog();
        // In full-screen mode a window flag is set before the superclass start step and cleared
        // again only after the immersive UI flags have been applied at the end of this method.
        if (Builder.isFullScreen(this.builder) && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setFlags(8, 8);
        }

        super.onStart();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // The width is 280 dp converted to pixels, so a density-3.0 screen gets 840 px.
                dialog.getWindow().setLayout(this.dpToPx(280), -2);
            }

            // One builder flag controls both back-key cancel and touch-outside cancel; it defaults
            // to true.
            dialog.setCancelable(Builder.isCancelable(this.builder));
            dialog.setCanceledOnTouchOutside(Builder.isCancelable(this.builder));
            if (Builder.isFullScreen(this.builder)) {
                this.applyImmersive();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().clearFlags(8);
                }
            }
        }

    }

    /**
     * dismissAllowingStateLoss lets the dismissal go ahead even after state has been saved; any
     * remaining exception is printed and swallowed.
     */
    public void dismissSafely() {
        try {
            this.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds all the dialog settings and travels in the fragment arguments as a Parcelable. There
     * are two setter families: static methods that take the instance and return the stored value,
     * used by CREATOR, and fluent instance setters that return this for chaining before build().
     */
    public static class Builder implements Parcelable {
        /**
         * Callback base classes are Parcelable only so they can sit inside the builder;
         * writeToParcel writes nothing, so no state held by a subclass is carried through a
         * parcel.
         */
        @SuppressLint({"ParcelCreator"})
        public abstract static class CancelListener implements CancelListenerMarker, Parcelable {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
            }

            public abstract void onCancel();
        }

        @SuppressLint({"ParcelCreator"})
        public abstract static class ConfirmListener implements ConfirmListenerMarker, Parcelable {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
            }

            public abstract void onConfirm();
        }

        /**
         * Empty marker interfaces; CREATOR passes their class loader to readParcelable when it
         * restores the listeners.
         */
        public interface CancelListenerMarker {
        }

        public interface ConfirmListenerMarker {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: title, content, three
         * flags, two texts, cancelable, theme, two listeners, then fullScreen. selectable is not
         * in this sequence, so a builder rebuilt from a parcel has it false.
         */
        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(final Parcel in) {
                final Builder builder = new Builder();
                Builder.assignTitle(builder, in.readString());
                Builder.setContent(builder, in.readString());
                Builder.setHideConfirm(builder, in.readByte() != 0);
                Builder.setHideCancel(builder, in.readByte() != 0);
                Builder.setHtml(builder, in.readByte() != 0);
                Builder.assignConfirmText(builder, in.readString());
                Builder.assignCancelText(builder, in.readString());
                Builder.assignCancelable(builder, in.readByte() != 0);
                Builder.setTheme(builder, in.readInt());

                // A listener that cannot be restored is logged, and the builder's field stays null
                // instead of the restore being aborted; with a null listener the matching button
                // only dismisses.
                try {
                    Builder.assignConfirmListener(builder, (ConfirmListener) in.readParcelable(ConfirmListenerMarker.class.getClassLoader()));
                } catch (Throwable e) {
                    Log.e("ComfirmDialog", Log.getStackTraceString(e));
                }
                try {
                    Builder.assignCancelListener(builder, (CancelListener) in.readParcelable(CancelListenerMarker.class.getClassLoader()));
                } catch (Throwable e) {
                    Log.e("ComfirmDialog", Log.getStackTraceString(e));
                }

                Builder.assignFullScreen(builder, in.readByte() != 0);
                return builder;
            }

            @Override
            public ConfirmDialog.Builder[] newArray(final int size) {
                return new ConfirmDialog.Builder[size];
            }
        };
        public String title;
        public String content;
        public boolean hideConfirm;
        public String confirmText;
        public boolean hideCancel;
        public boolean html;
        public String cancelText;
        /**
         * Defaults are cancelable true and selectable false; theme stays 0, which applyStyle
         * treats as the default style.
         */
        public boolean cancelable = true;
        public boolean selectable = false;
        public ConfirmListener confirmListener;
        public CancelListener cancelListener;
        public int theme;
        public boolean fullScreen;

        public static int getTheme(@NonNull final ConfirmDialog.Builder instance) {
            return instance.theme;
        }

        public static int setTheme(@NonNull final ConfirmDialog.Builder instance, final int theme) {
            instance.theme = theme;
            return theme;
        }

        public static boolean isFullScreen(@NonNull final ConfirmDialog.Builder instance) {
            return instance.fullScreen;
        }

        public static boolean isCancelable(@NonNull final ConfirmDialog.Builder instance) {
            return instance.cancelable;
        }

        public static boolean assignCancelable(@NonNull final ConfirmDialog.Builder instance, final boolean cancelable) {
            instance.cancelable = cancelable;
            return cancelable;
        }

        public static boolean assignFullScreen(@NonNull final ConfirmDialog.Builder instance, final boolean fullScreen) {
            instance.fullScreen = fullScreen;
            return fullScreen;
        }

        public static ConfirmListener getConfirmListener(@NonNull final ConfirmDialog.Builder instance) {
            return instance.confirmListener;
        }

        public static ConfirmListener assignConfirmListener(@NonNull final ConfirmDialog.Builder instance, final ConfirmListener listener) {
            instance.confirmListener = listener;
            return listener;
        }

        public static CancelListener getCancelListener(@NonNull final ConfirmDialog.Builder instance) {
            return instance.cancelListener;
        }

        public static CancelListener assignCancelListener(@NonNull final ConfirmDialog.Builder instance, final CancelListener listener) {
            instance.cancelListener = listener;
            return listener;
        }

        public static String getCancelText(@NonNull final ConfirmDialog.Builder instance) {
            return instance.cancelText;
        }

        public static String assignCancelText(@NonNull final ConfirmDialog.Builder instance, final String cancelText) {
            instance.cancelText = cancelText;
            return cancelText;
        }

        public static boolean isHideCancel(@NonNull final ConfirmDialog.Builder instance) {
            return instance.hideCancel;
        }

        public static boolean setHideCancel(@NonNull final ConfirmDialog.Builder instance, final boolean hide) {
            instance.hideCancel = hide;
            return hide;
        }

        public static String getConfirmText(@NonNull final ConfirmDialog.Builder instance) {
            return instance.confirmText;
        }

        public static String assignConfirmText(@NonNull final ConfirmDialog.Builder instance, final String confirmText) {
            instance.confirmText = confirmText;
            return confirmText;
        }

        public static boolean isHideConfirm(@NonNull final ConfirmDialog.Builder instance) {
            return instance.hideConfirm;
        }

        public static boolean setHideConfirm(@NonNull final ConfirmDialog.Builder instance, final boolean hide) {
            instance.hideConfirm = hide;
            return hide;
        }

        public static String getTitle(@NonNull final ConfirmDialog.Builder instance) {
            return instance.title;
        }

        public static String assignTitle(@NonNull final ConfirmDialog.Builder instance, final String title) {
            instance.title = title;
            return title;
        }

        public static String getContent(@NonNull final ConfirmDialog.Builder instance) {
            return instance.content;
        }

        public static String setContent(@NonNull final ConfirmDialog.Builder instance, final String content) {
            instance.content = content;
            return content;
        }

        public static boolean isHtml(@NonNull final ConfirmDialog.Builder instance) {
            return instance.html;
        }

        public static boolean setHtml(@NonNull final ConfirmDialog.Builder instance, final boolean html) {
            instance.html = html;
            return html;
        }

        public static boolean isSelectable(@NonNull final ConfirmDialog.Builder instance) {
            return instance.selectable;
        }

        /**
         * The fluent setters return this for chaining; content, html, both hide flags and theme
         * can only be set through the static setters above.
         */
        public ConfirmDialog.Builder setCancelListener(final CancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public ConfirmDialog.Builder setCancelText(final String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public ConfirmDialog.Builder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialog.Builder setConfirmListener(final ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public ConfirmDialog.Builder setConfirmText(final String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public ConfirmDialog.Builder setFullScreen(final boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public ConfirmDialog.Builder setTitle(final String title) {
            this.title = title;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This field order is the format CREATOR depends on, so a new field needs a write here and
         * a read there at matching positions.
         */
        @Override
        public void writeToParcel(@NonNull final Parcel dest, final int flags) {
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeByte((byte) (this.hideConfirm ? 1 : 0));
            dest.writeByte((byte) (this.hideCancel ? 1 : 0));
            dest.writeByte((byte) (this.html ? 1 : 0));
            dest.writeString(this.confirmText);
            dest.writeString(this.cancelText);
            dest.writeByte((byte) (this.cancelable ? 1 : 0));
            dest.writeInt(this.theme);
            dest.writeParcelable(this.confirmListener, flags);
            dest.writeParcelable(this.cancelListener, flags);
            dest.writeByte((byte) (this.fullScreen ? 1 : 0));
        }

        /**
         * Returns a new fragment that is not yet shown; call showSafely to display it.
         */
        public ConfirmDialog build() {
            return create(this);
        }
    }

    /**
     * Called from onDismiss after the superclass handling, so it also fires when the button clicks
     * dismiss through dismissSafely.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
