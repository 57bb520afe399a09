/*
 * Edits a list of strings passed in by intent and returns the edited list. The caller supplies the
 * title, the add-item label and icon, and the initial items as extras; EditableStringListAdapter
 * displays them and calls back here. Tapping the add row opens ScWriteTextActivity for text entry,
 * and a non-empty result is appended on return. Each item's action removes that text. The save
 * button returns the adapter's items under EXTRA_ITEMS_LIST with RESULT_OK, and leaving any other
 * way sets no result data.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.recycler.DividerDecoration;

public class ActivityAdvancedSettingsAddList extends AppCompatActivity implements EditableStringListAdapter.ItemListener {
    private static final String logTag = ActivityAdvancedSettingsAddList.class.getSimpleName();

    /**
     * Keys are prefixed with the simple class name, for example
     * "ActivityAdvancedSettingsAddList.TITLE_KEY".
     */
    public static final String EXTRA_TITLE = logTag + ".TITLE_KEY";
    public static final String EXTRA_ADD_ITEM_TITLE = logTag + ".ADD_ITEM_TITLE_KEY";
    public static final String EXTRA_ADD_ITEM_BUTTON_TITLE = logTag + ".ADD_ITEM_BUTTON_TITLE_KEY";
    public static final String EXTRA_ADD_ITEM_BUTTON_ICON = logTag + ".ADD_ITEM_BUTTON_ICON";
    public static final String EXTRA_ITEMS_LIST = logTag + ".ITEMS_LIST_KEY";

    @BindView(R.id.activity_header) ActivityHeader mActivityHeader;
    @BindView(R.id.add_list_recycler_view) RecyclerView mRecyclerView;
    private EditableStringListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings_add_list);
        ButterKnife.bind(this);

        LauncherHelper.applyStandardStatusBar(this);

        mActivityHeader.setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        ArrayList<String> initialData = getIntent().getStringArrayListExtra(EXTRA_ITEMS_LIST);
        // A missing list extra starts the editor empty.
        if (initialData == null) initialData = new ArrayList<>();

        // The icon defaults to 0 when the extra is absent.
        adapter = new EditableStringListAdapter(initialData, this, getIntent().getIntExtra(EXTRA_ADD_ITEM_BUTTON_ICON, 0), getIntent().getStringExtra(EXTRA_ADD_ITEM_BUTTON_TITLE));

        mRecyclerView.addItemDecoration(new DividerDecoration(R.drawable.list_divider));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(this, ScWriteTextActivity.class);
        intent.putExtra(ScWriteTextActivity.TITLE_KEY, getIntent().getStringExtra(EXTRA_ADD_ITEM_TITLE));
        intent.putExtra(ScWriteTextActivity.INPUT_TYPE_KEY, InputType.TYPE_CLASS_TEXT);
        intent.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 6);
        // Text entry is full screen unless the GLP launcher is in use.
        intent.putExtra(ScWriteTextActivity.FULL_SCREEN_KEY, !LauncherHelper.isGlpLauncher());
        // 836 is the request code checked in onActivityResult; the two must stay equal.
        startActivityForResult(intent, 836);
    }

    @Override
    public void onAction1(String itemText) {
        // The adapter is given the item's text, not its position.
        adapter.removeItem(itemText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled entry or a result from another request leaves the list unchanged, and
        // TextUtils.isEmpty also drops null or empty text.
        if (resultCode == RESULT_OK && requestCode == 836) {
            String result = data.getStringExtra(ScWriteTextActivity.USER_INPUT_KEY);
            if (!TextUtils.isEmpty(result)) adapter.addItem(result);
        }
    }

    @OnClick(R.id.save_btn)
    public void onConfirmClick() {
        Intent intent = new Intent();
        // The edited items go back under the same key used for input, so the caller reads them the
        // same way it passed them.
        intent.putStringArrayListExtra(EXTRA_ITEMS_LIST, adapter.getItems());
        setResult(RESULT_OK, intent);
        finish();
    }
}
