/*
 * Shows a list of strings as a vertical single-choice list inside a dialog and reports taps to a
 * listener. setItems and setSelection store their data in fields and refresh the adapter, but the
 * adapter only exists after onCreate; values set earlier stay in the fields and appear on the
 * first bind. A tap makes the tapped row the selection and rebinds every row so only that row's
 * checkbox is activated. It then posts the listener callback to run after the click handling
 * finishes.
 */
package com.yy.bi.videoeditor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.bi.videoeditor.common.R;

import java.util.ArrayList;
import java.util.List;

public class VeSingleChoiceDialog extends Dialog {
  private RecyclerView mRecyclerView;
  private ChoiceAdapter mAdapter;
  /**
   * -1 matches no row position, so no checkbox is activated until a row is chosen or a selection
   * is set.
   */
  private int selection = -1;
  /**
   * The dialog keeps its own list: setItems clears and refills it rather than keeping the caller's
   * list, and this same instance is handed to the listener.
   */
  private List<String> itemList = new ArrayList<>();
  private OnItemChoiceListener listener;

  public interface OnItemChoiceListener {
    void onItemChoice(VeSingleChoiceDialog dlg, int position, List<String> list);
  }

  public VeSingleChoiceDialog(@NonNull Context context) {
    super(context, R.style.VideoEditorTheme_SingleChoiceDialog);
  }

  /**
   * Does nothing before onCreate builds the adapter; the fields still hold the data, so the first
   * bind shows it.
   */
  public final void refreshAdapter() {
    if (null != mAdapter) {
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_editor_single_choice_dialog);
    mRecyclerView = findViewById(R.id.recycler_view);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    mAdapter = new ChoiceAdapter(getContext());
    mRecyclerView.setAdapter(mAdapter);
  }

  public void setItems(List<String> list) {
    setItems(list, -1);
  }

  public void setOnItemChoiceListener(OnItemChoiceListener l) {
    listener = l;
  }

  public void setSelection(int s) {
    selection = s;
    refreshAdapter();
  }

  @Override
  public void show() {
    // Exceptions thrown while showing the window are printed and swallowed, and the list is
    // refreshed either way.
    try {
      super.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
    refreshAdapter();
  }

  /**
   * A null or empty list leaves the dialog with no rows; the selection is stored as given, with no
   * range check against the list size.
   */
  public void setItems(List<String> list, int selection) {
    itemList.clear();
    if (null != list && list.size() > 0) {
      itemList.addAll(list);
    }
    this.selection = selection;
    refreshAdapter();
  }

  public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {
    public LayoutInflater inflater;

    public ChoiceAdapter(Context ctx) {
      inflater = LayoutInflater.from(ctx);
    }

    private void notifyListener(int position) {
      listener.onItemChoice(VeSingleChoiceDialog.this, position, itemList);
    }

    /**
     * The full refresh rebinds both the previously selected row and the new one. The listener call
     * is posted to the row view's queue, so it runs after this click handler returns.
     */
    private void onItemSelected(final int position, final ChoiceViewHolder holder, final View v) {
      selection = position;
      notifyDataSetChanged();
      if (null != listener) {
        holder.itemView.post(() -> notifyListener(position));
      }
    }

    @Override
    public void onBindViewHolder(@NonNull final ChoiceViewHolder holder, final int position) {
      // Line breaks are removed only for display, and the listener still receives the unmodified
      // strings; a string with a line break between a and b shows as "ab".
      String replacedStr = itemList.get(position).replaceAll("\n", "");
      holder.textView.setText(replacedStr);
      holder.checkbox.setActivated(position == selection);
      // Row 0 has no divider, so dividers appear only between rows.
      holder.divider.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
      // The lambda captures the position from this bind; the full refresh after each tap rebinds
      // every row, so captured positions stay current.
      holder.itemView.setOnClickListener(v -> onItemSelected(position, holder, v));
    }

    @NonNull
    @Override
    public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ChoiceViewHolder(inflater.inflate(R.layout.video_editor_item_single_choice, parent, false));
    }

    @Override
    public int getItemCount() {
      return itemList.size();
    }
  }

  public static class ChoiceViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public View checkbox;
    public View divider;

    public ChoiceViewHolder(@NonNull View itemView) {
      super(itemView);
      textView = itemView.findViewById(R.id.text);
      checkbox = itemView.findViewById(R.id.checkbox);
      divider = itemView.findViewById(R.id.divider);
    }
  }
}
