/*
 * Lists saved bookmarks and lets the user open or delete them. loadBookmarks copies every row from
 * the data manager's cursor into the bookmarks list, which the adapter reads. Item clicks arrive
 * with a position and an action code. Opening a bookmark returns its URL to the calling screen as
 * the activity result. Deleting one removes it from storage and from the list. The empty layout is
 * shown or hidden to match the list size after each load or delete.
 */
package pridatix.india.independenceday2018.status.Activities;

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

import pridatix.india.independenceday2018.status.Adapters.BookDataAdapter;
import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.Models.ModelBookmark;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.VIDDownAllDataManager;

import java.util.ArrayList;

/**
 * <h1>StoreBookMarks</h1>
 * <b>StoreBookMarks Class</b>
 * <p>
 * This class is used for showing the stored bookmarked urls.
 */

public class StoreBookMarks extends AppCompatActivity implements View.OnClickListener {


    /**
     * Used both as the size threshold for the empty-state checks and as the code handed to the
     * dialog handler and show listener.
     */
    public static final int ZERO_CODE = 0;
    /**
     * Shared by reference with the adapter, so loadBookmarks clears and refills this same instance
     * rather than replacing it.
     */
    public final ArrayList bookmarks = new ArrayList<>();
    public VIDDownAllDataManager dataManager;
    public BookDataAdapter bookmarkAdapter;
    public RecyclerView bookmarkList;
    public ImageView backButton;
    public LinearLayout emptyLayout;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.deleteImg) {
            // Using AlertDialog Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(StoreBookMarks.this);
            builder.setTitle(getResources().getString(R.string.clear_bookmark));
            builder.setMessage(getResources().getString(R.string.delete_fav_bookmark_delete));
            // What the Yes button does is decided by DialogClickHandler, which receives this
            // activity and code 0.
            builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogClickHandler(this, ZERO_CODE));

            builder.setNegativeButton(getResources().getString(R.string.No), DialogDismissListener.STORE_BOOKMARKS_DISMISS);

            AlertDialog dialogShow = builder.create();
            // The show listener is attached before show() so that it is in place when this dialog
            // appears.
            dialogShow.setOnShowListener(new DialogShowListener(dialogShow, ZERO_CODE));
            dialogShow.show();
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_book_marks);

        getWindow().setStatusBarColor(Color.parseColor("#E1E1E1"));
        getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));
        MainVIDApp.getInstance().ClickCenterVoid();
        backButton = findViewById(R.id.back);
        emptyLayout = findViewById(R.id.errorLL);
        bookmarkList = findViewById(R.id.bookmarkRV);
        findViewById(R.id.deleteImg).setOnClickListener(this);
        backButton.setOnClickListener(this);

        dataManager = VIDDownAllDataManager.getInstance(StoreBookMarks.this);
        OWNLayoutManager layoutManager = new OWNLayoutManager(this);
        bookmarkList.setLayoutManager(layoutManager);
        bookmarkList.setHasFixedSize(true);

        bookmarkAdapter = new BookDataAdapter(StoreBookMarks.this, bookmarks);
        bookmarkList.setAdapter(bookmarkAdapter);
        // action comes from the adapter; codes other than the two handled below are ignored.
        bookmarkAdapter.setOnItemClickListener(new BookDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int action) {

                // Guards against a click on a row whose position is no longer valid in the
                // adapter.
                if (position != RecyclerView.NO_POSITION) {
                    ModelBookmark bookmark = (ModelBookmark) bookmarks.get(position);

                    // 0 opens the bookmark, 32 deletes it
                    if (action == 0) {
                        Intent returnIntent = new Intent();
                        // The caller reads the URL from the "open_url" extra of the RESULT_OK
                        // intent; finish() then hands the result back.
                        returnIntent.putExtra("open_url", bookmark.getUrlBook());
                        StoreBookMarks.this.setResult(AppCompatActivity.RESULT_OK, returnIntent);
                        StoreBookMarks.this.finish();
                    } else if (action == 32) {

                        // The row is deleted from storage by id before the list entry goes. The
                        // bounds checks keep remove() from throwing. For example, deleting
                        // position 2 of three items leaves two and keeps the empty layout hidden,
                        // while deleting the only item leaves size 0 and shows it.
                        dataManager.RemoveFavLinks(bookmark.getIdBook());
                        if (position < bookmarks.size()) {
                            if (position > -1) {
                                bookmarks.remove(position);
                                bookmarkAdapter.notifyItemRemoved(position);
                            }
                            if (bookmarks.size() > ZERO_CODE) {
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            }
        });
        // Runs after the adapter is set, which matters because the empty branch of loadBookmarks
        // notifies the adapter without a null check.
        loadBookmarks();
    }

    /**
     * Rebuilds the list from scratch: each cursor row becomes a ModelBookmark, read by the column
     * names _id, title, url, visitedtime and image, in the order the cursor returns them. The
     * cursor is closed before the adapter is notified.
     */
    public final void loadBookmarks() {
        bookmarks.clear();
        Cursor cursor = dataManager.GetAllLinksFavo();
        // With zero rows the loop is skipped and the list stays empty, which leads to the empty
        // layout below.
        if (cursor.getCount() > ZERO_CODE) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                bookmarks.add(new ModelBookmark(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("url")), cursor.getLong(cursor.getColumnIndex("visitedtime")), cursor.getBlob(cursor.getColumnIndex("image"))));
                cursor.moveToNext();
            }
        }
        cursor.close();

        if (bookmarks.size() > ZERO_CODE) {
            emptyLayout.setVisibility(View.GONE);
            if (bookmarkAdapter != null) {
                bookmarkAdapter.notifyDataSetChanged();
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            // After clearing all, the rows shown before must go too.
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A linear layout manager that catches and discards any exception thrown by the standard
     * layout pass, so such an exception does not propagate out of onLayoutChildren.
     */
    public static class OWNLayoutManager extends LinearLayoutManager {

        public OWNLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
            }
        }
    }
}
