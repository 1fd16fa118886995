/*
 * Browsing-history screen backed by VIDDownAllDataManager. loadHistory copies every cursor row
 * into historyItems, which is the same list instance given to WebHistoryDataAdapter. Each adapter
 * callback then acts on that shared list by position. Opening a URL, in the current or a new tab,
 * returns it as the activity result and finishes. Delete removes one stored row and its list
 * entry, while share and copy hand the URL to the system. The trash icon asks for confirmation
 * before clearing all, and errorLayout is shown whenever the list is empty.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DialogClickHandler;
import app.callbacks.DialogDismissListener;
import app.callbacks.DialogShowListener;

import pridatix.india.independenceday2018.status.Adapters.WebHistoryDataAdapter;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Models.ModelHistory;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;
import pridatix.india.independenceday2018.status.Utils.VIDDownAllDataManager;

import java.util.ArrayList;

public class WebDataHistory extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView historyList;
    public ImageView backButton;
    public VIDDownAllDataManager dataManager;
    public WebHistoryDataAdapter adapter;
    public static final int DEFAULT_CODE = 0;

    public LinearLayout errorLayout;
    /**
     * Shared with the adapter, so changes here appear only after a notify call. It is final so the
     * adapter never holds a stale list.
     */
    public final ArrayList<ModelHistory> historyItems = new ArrayList();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Yes is handled by DialogClickHandler with code 1, and No uses the shared HISTORY_DISMISS
        // listener.
        if (id == R.id.deleteImg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.clear_history));
            builder.setMessage(getResources().getString(R.string.clear_history_delete));
            builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogClickHandler(this, 1));
            builder.setNegativeButton(getResources().getString(R.string.No), DialogDismissListener.HISTORY_DISMISS);

            final Dialog dialog = builder.create();
            // Set before show() so it is in place for the dialog's first display.
            dialog.setOnShowListener(new DialogShowListener(dialog, 1));
            dialog.show();
            return;
        }

        if (id == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_web_history);

        getWindow().setStatusBarColor(Color.parseColor("#E1E1E1"));
        getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));

        MainVIDApp.getInstance().ClickCenterVoid();

        backButton = findViewById(R.id.back);
        errorLayout = findViewById(R.id.errorLL);
        historyList = findViewById(R.id.historyRV);

        ImageView deleteIcon = findViewById(R.id.deleteImg);

        deleteIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        dataManager = VIDDownAllDataManager.getInstance(this);
        // Uses OwnLayoutManager so that a failure during layout is swallowed instead of crashing
        // the screen.
        OwnLayoutManager layoutManager = new OwnLayoutManager(this);
        historyList.setLayoutManager(layoutManager);
        historyList.setHasFixedSize(true);
        adapter = new WebHistoryDataAdapter(this, historyItems);
        historyList.setAdapter(adapter);
        adapter.setItemClickListener(new WebHistoryDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int operation) {
                // NO_POSITION is -1. Returning early avoids historyItems.get(-1) for a row that is
                // no longer bound.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                ModelHistory item = historyItems.get(position);

                // Operation 0 returns the URL under "open_url" and 21 under "new_open_url", both
                // with RESULT_OK.
                if (operation == 0) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("open_url", item.getUrlHistory());
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    return;
                }

                if (operation == WebHistoryDataAdapter.DELETE) {
                    // Storage is updated by id first. The list entry is dropped only if the
                    // position is still in range: with 3 items, position 3 skips the list update,
                    // and the list catches up on the next loadHistory.
                    dataManager.RemoveHisLinks(item.getIdHistory());
                    if (position < historyItems.size()) {
                        historyItems.remove(position);
                        // Notifies only the removed row, so the others shift instead of all being
                        // rebound.
                        adapter.notifyItemRemoved(position);
                        if (historyItems.size() > 0) {
                            errorLayout.setVisibility(View.GONE);
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }

                if (operation == WebHistoryDataAdapter.OPEN_NEW_TAB) {
                    Intent forwardIntent = new Intent();
                    forwardIntent.putExtra("new_open_url", item.getUrlHistory());
                    setResult(RESULT_OK, forwardIntent);
                    finish();
                    return;
                }

                if (operation == WebHistoryDataAdapter.SHARE) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // FLAG_ACTIVITY_NEW_DOCUMENT opens the share target as its own entry in
                        // recents.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, item.getUrlHistory());
                        shareIntent.setType("text/plain");
                        // If the chooser cannot be started, the exception is printed and the tap
                        // is ignored.
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_url)));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }

                if (operation == WebHistoryDataAdapter.COPY_LINK) {
                    try {
                        // The clip is labelled "link". A failure to reach the clipboard is
                        // printed, and no toast is shown.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("link", item.getUrlHistory());

                        clipboard.setPrimaryClip(clip);
                        UtilsDataVID.showOwnToastMsg(getResources().getString(R.string.url_copied), WebDataHistory.this, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        loadHistory();
    }

    /**
     * Rebuilds historyItems from a fresh query of all links. The list is cleared first, so
     * repeated calls never duplicate rows. The cursor is closed before the UI is updated, and
     * errorLayout is toggled by whether any row was read.
     */
    public final void loadHistory() {
        Cursor cursor = dataManager.GetLinksAllHis();
        historyItems.clear();

        // Stepping starts at moveToFirst and stops at isAfterLast, so each row is read once. An
        // empty cursor skips the loop.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Columns are looked up by name and passed in the ModelHistory constructor's
                // order: id, title, url, visited time, image bytes.
                historyItems.add(new ModelHistory(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("url")), cursor.getLong(cursor.getColumnIndex("visitedtime")), cursor.getBlob(cursor.getColumnIndex("image"))));
                cursor.moveToNext();
            }

        }
        cursor.close();

        if (historyItems.size() > 0) {
            errorLayout.setVisibility(View.GONE);
            // In onCreate the adapter is assigned before this call, so the check matters only for
            // other callers.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        errorLayout.setVisibility(View.VISIBLE);
        // After clearing all, the rows shown before must go too.
        adapter.notifyDataSetChanged();
    }

    /**
     * Catches any exception thrown by the standard layout pass and drops it silently. A mismatch
     * between the adapter and the list therefore does not crash the screen.
     */
    public static class OwnLayoutManager extends LinearLayoutManager {
        public OwnLayoutManager(Context context) {
            super(context);
        }

        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
