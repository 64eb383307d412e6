/*
 * Shows the call-blocking settings screen and writes each change straight to the features config.
 * onCreate loads the stored block type and the hidden and international flags into fields,
 * inflates the layout, then setupOptions wires five rows whose listeners update those fields,
 * persist them and broadcast a stats event. The manual-numbers row opens a popup that routes to
 * contact, call-log, prefix or manual-entry flows, and the contacts route goes through a
 * READ_CONTACTS runtime request with request code 1. The blocked-count label is rebuilt from
 * BlockDbHandler on every resume and whenever a prefix or manual dialog is dismissed.
 */
package com.calldorado.blocking;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import core.AppLog;
import core.LocalizedStrings;
import app.core.PermissionHelper;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityBlockBinding;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import java.util.List;

public class BlockActivity extends BaseActivity {

    private static final String TAG = BlockActivity.class.getSimpleName();

    /**
     * Set at construction to the activity itself and used as the Context for stats broadcasts,
     * string lookups and the database handler.
     */
    private Context context = this;

    private CalldoradoApplication application;
    private CdoActivityBlockBinding binding;
    private ColorCustomization colorCustomization;

    /**
     * HangUp is only the starting value; loadBlockSettings replaces it from the config during
     * onCreate before any view reads it.
     */
    private Calldorado.BlockType blockType = Calldorado.BlockType.HangUp;
    private boolean hiddenNumbersEnabled;
    private boolean internationalNumbersEnabled;

    private Configs configs;

    private Dialog prefixDialog;
    private Dialog manualDialog;

    /**
     * Needs binding, colorCustomization, configs and the three setting fields to be set first, so
     * onCreate calls it last. Each row reuses the same included layout and hides the parts it does
     * not use.
     */
    private void setupOptions() {
        // 1. Hidden Numbers
        binding.hiddenNumbers.icon.setIcon(this, R.font.mask, 40);
        binding.hiddenNumbers.icon.setTextColor(colorCustomization.getThemeAccentColor(context));
        binding.hiddenNumbers.icon.setPadding(0, CustomizationUtil.dpToPx(this, 11), 0, 0);
        binding.hiddenNumbers.textTitle.setText(LocalizedStrings.getInstance(this).hiddenNumbersTitle);
        binding.hiddenNumbers.textSummary.setText(LocalizedStrings.getInstance(this).hiddenNumbersSummary);
        binding.hiddenNumbers.switchComponent.setVisibility(View.VISIBLE);
        // The stored value is applied before the listener is attached, so restoring it neither
        // rewrites the config nor sends an activated or deactivated stats event.
        binding.hiddenNumbers.switchComponent.setChecked(hiddenNumbersEnabled);
        // Every user change is written to the features config at once; there is no separate save
        // step when the screen is left.
        binding.hiddenNumbers.switchComponent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            hiddenNumbersEnabled = isChecked;
            configs.getFeaturesConfig().setWillBlockHidden(isChecked);

            String statsEvent = isChecked
                    ? "call_blocking_hiddennumbers_activated"
                    : "call_blocking_hiddennumbers_deactivated";
            StatsReceiver.broadcastStats(context, statsEvent, null);
        });
        // Tapping anywhere on the row toggles the switch, which fires the listener above, so row
        // taps and switch taps take the same persist-and-report path.
        binding.hiddenNumbers.root.setOnClickListener(v -> binding.hiddenNumbers.switchComponent.toggle());
        ViewUtil.setRipple(this, binding.hiddenNumbers.root, false, colorCustomization.getThemeAccentColor(context));

        // 2. International Numbers
        binding.internationalNumbers.icon.setIcon(this, R.font.globe, 24);
        binding.internationalNumbers.icon.setTextColor(colorCustomization.getThemeAccentColor(context));
        binding.internationalNumbers.textTitle.setText(LocalizedStrings.getInstance(this).internationalNumbersTitle);
        binding.internationalNumbers.textSummary.setText(LocalizedStrings.getInstance(this).internationalNumbersSummary);
        binding.internationalNumbers.switchComponent.setVisibility(View.VISIBLE);
        binding.internationalNumbers.switchComponent.setChecked(internationalNumbersEnabled);
        binding.internationalNumbers.switchComponent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            internationalNumbersEnabled = isChecked;
            configs.getFeaturesConfig().setWillBlockInternationals(isChecked);

            String statsEvent = isChecked
                    ? "call_blocking_internationalnumbers_activated"
                    : "call_blocking_internationalnumbers_deactivated";
            StatsReceiver.broadcastStats(context, statsEvent, null);
        });
        binding.internationalNumbers.root.setOnClickListener(v -> binding.internationalNumbers.switchComponent.toggle());
        ViewUtil.setRipple(this, binding.internationalNumbers.root, false, colorCustomization.getThemeAccentColor(context));

        // 3. Manual Numbers
        binding.manualNumbers.icon.setIcon(this, R.font.plus2, 24);
        binding.manualNumbers.icon.setTextColor(colorCustomization.getThemeAccentColor(context));
        binding.manualNumbers.textTitle.setText(LocalizedStrings.getInstance(this).manualNumbersTitle);
        // This row is a plain action with no summary and no switch; a tap opens the add menu
        // instead.
        binding.manualNumbers.textSummary.setVisibility(View.GONE);
        binding.manualNumbers.switchComponent.setVisibility(View.GONE);
        binding.manualNumbers.root.setOnClickListener(v -> showAddMenu());
        ViewUtil.setRipple(this, binding.manualNumbers.root, false, colorCustomization.getThemeAccentColor(context));

        // 4. How to Block
        binding.howToBlock.icon.setIcon(this, R.font.block2, 24);
        binding.howToBlock.icon.setTextColor(colorCustomization.getThemeAccentColor(context));
        binding.howToBlock.textTitle.setText(LocalizedStrings.getInstance(this).howToBlockTitle);
        binding.howToBlock.textSummary.setVisibility(View.GONE);
        binding.howToBlock.switchComponent.setVisibility(View.GONE);
        binding.howToBlock.tvState.setVisibility(View.VISIBLE);
        binding.howToBlock.tvState.setText(blockTypeLabel(blockType));
        // Flips between the two known types, e.g. HangUp becomes Mute and a second tap returns to
        // HangUp, then refreshes the label, reports the choice and saves it.
        binding.howToBlock.root.setOnClickListener(v -> {
            blockType = blockType == Calldorado.BlockType.HangUp
                    ? Calldorado.BlockType.Mute
                    : Calldorado.BlockType.HangUp;
            binding.howToBlock.tvState.setText(blockTypeLabel(blockType));
            String stats = blockType == Calldorado.BlockType.HangUp
                    ? "call_blocking_blocktype_hangup_selected"
                    : "call_blocking_blocktype_mute_selected";
            StatsReceiver.broadcastStats(context, stats, null);
            // Without this call the choice would last only until the activity is recreated,
            // because loadBlockSettings reads the config, not the field.
            saveBlockType();
        });
        ViewUtil.setRipple(this, binding.howToBlock.root, false, colorCustomization.getThemeAccentColor(context));

        // 5. My Blocked
        binding.myBlocked.icon.setIcon(this, R.font.blocker2, 24);
        binding.myBlocked.icon.setTextColor(colorCustomization.getThemeAccentColor(context));
        binding.myBlocked.textTitle.setText(LocalizedStrings.getInstance(this).myBlockedTitle);
        binding.myBlocked.textSummary.setVisibility(View.GONE);
        binding.myBlocked.switchComponent.setVisibility(View.GONE);
        binding.myBlocked.root.setOnClickListener(v -> {
            StatsReceiver.broadcastStats(context, "call_blocking_mylist_shown", null);
            startActivity(new Intent(this, BlockedNumberActivity.class));
        });
        ViewUtil.setRipple(this, binding.myBlocked.root, false, colorCustomization.getThemeAccentColor(context));
    }


    /**
     * Fills the fields that setupOptions later copies into the switches and the block-type label.
     */
    private void loadBlockSettings() {

        String blockTypeString = configs.getFeaturesConfig().getHowToBlock();
        // Null, empty or any unrecognised string falls back to HangUp, so the toggle always starts
        // from one of its two states.
        if("HangUp".equals(blockTypeString)) {
            blockType = Calldorado.BlockType.HangUp;
        } else if ("Mute".equals(blockTypeString)) {
            blockType = Calldorado.BlockType.Mute;
        } else {
            blockType = Calldorado.BlockType.HangUp;
        }
        hiddenNumbersEnabled = configs.getFeaturesConfig().isWillBlockHidden();
        internationalNumbersEnabled = configs.getFeaturesConfig().isWillBlockInternationals();
    }

    /**
     * Writes the same two strings loadBlockSettings parses; any other enum value is stored as
     * HangUp.
     */
    private void saveBlockType() {
        if (blockType == Calldorado.BlockType.HangUp)
            configs.getFeaturesConfig().setHowToBlock("HangUp");
        else if (blockType == Calldorado.BlockType.Mute)
            configs.getFeaturesConfig().setHowToBlock("Mute");
        else
            configs.getFeaturesConfig().setHowToBlock("HangUp");
    }

    /**
     * Labels are fixed English text; an enum value other than HangUp or Mute shows an empty label.
     */
    private String blockTypeLabel(Calldorado.BlockType blockType) {
        switch (blockType) {
            case HangUp: return "Hang up";
            case Mute: return "Mute call";
            default: return "";
        }
    }


    /**
     * Opens the contacts picker at once when READ_CONTACTS is already granted; otherwise the
     * picker opens only from onRequestPermissionsResult after the user grants it.
     */
    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Read Contacts permission");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage("Please enable access to contacts.");
                // Any dismissal, including the OK button whose listener is null, triggers the
                // system request, so the rationale is always followed by the prompt.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Request code 1 must match the check in onRequestPermissionsResult, or
                        // the grant would never open the picker.
                        ActivityCompat.requestPermissions(BlockActivity.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                1);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1);
            }
        } else {
            openContactsPicker();
        }
    }

    private void openContactsPicker() {
        StatsReceiver.broadcastStats(context, "call_blocking_addmanual_contacts", null);
        AppLog.logDebug(TAG, "User selected to add number from contacts");
        startActivity(new Intent(this, BlockFromContactsActivity.class));
    }

    private void showAddMenu() {
        PopupMenu popup = new PopupMenu(this, binding.manualNumbers.textTitle);
        popup.getMenuInflater().inflate(R.menu.cdo_block_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(menuItem -> {
            // Branches on each item's order value, not its id, so the order values in
            // cdo_block_menu decide the flow: 0 contacts, 1 call log, 2 prefix, 3 manual entry.
            // Any other value does nothing but still consumes the click.
            switch (menuItem.getOrder()) {
                case 0:
                    requestContactsPermission();
                    break;
                case 1:
                    StatsReceiver.broadcastStats(context, "call_blocking_addmanual_calllog", null);

                    // Unlike the contacts route, the call-log permission is not requested here;
                    // without it the user only sees a toast. The stats event is sent either way.
                    if (PermissionHelper.hasPermission(this, Manifest.permission.READ_CALL_LOG)) {
                        startActivity(new Intent(this, BlockFromCallLogActivity.class));
                    } else
                        Toast.makeText(this, "Requires READ_CALL_LOG permission", Toast.LENGTH_LONG).show();
                    AppLog.logDebug(TAG, "User selected to add number from call log");
                    break;
                case 2:
                    StatsReceiver.broadcastStats(context, "call_blocking_addmanual_prefix", null);
                    AppLog.logDebug(TAG, "User selected to block prefix");
                    prefixDialog = new BlockPrefixDialog(this);
                        // Refreshing on dismiss keeps the count in step with what the dialog
                        // saved, since closing a dialog does not resume the activity.
                        prefixDialog.setOnDismissListener(dialog -> updateBlockedCount());


                    // The isFinishing check keeps the dialog from being shown on an activity that
                    // is closing; only cancelling by a touch outside is turned off.
                    if (prefixDialog != null && !isFinishing()) {
                        prefixDialog.setCanceledOnTouchOutside(false);
                        prefixDialog.show();
                    }
                    break;
                case 3:
                    StatsReceiver.broadcastStats(context, "call_blocking_addmanual_manual", null);
                    AppLog.logDebug(TAG, "User selected to manually enter number");
                    manualDialog = new BlockNumberDialog(this);
                    // Same dismiss refresh and guarded show as the prefix dialog above.
                    manualDialog.setOnDismissListener(dialog -> updateBlockedCount());

                    if (manualDialog != null && !isFinishing()) {
                        manualDialog.setCanceledOnTouchOutside(false);
                        manualDialog.show();
                    }
                    break;
            }
            return true;
        });
        popup.show();
    }

    /**
     * Loads every row from the block table just to count them, e.g. the title followed by "(5)"
     * when five rows exist; this runs on the calling thread.
     */
    private String blockedCountLabel() {
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(context);
        List<BlockObject> numbers = blockDbHandler.getAll();

        return LocalizedStrings.getInstance(context).myBlockedTitle + "(" + numbers.size() + ")";
    }

    private void updateBlockedCount() {
        String text = blockedCountLabel();

        SpannableString ss = new SpannableString(text);
        // Shrinks the last three characters to 80 percent; for a count of 5 that is "(5)", so the
        // count reads smaller than the title.
        ss.setSpan(new RelativeSizeSpan(0.8f), text.length() - 3, text.length(), 0);

        binding.myBlocked.textTitle.setText(ss);
    }


    /**
     * Order matters: configs must be fetched and loadBlockSettings run before setupOptions reads
     * the fields, and the binding must exist before any view is touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug(TAG, "onCreate()");

        application = CalldoradoApplication.getInstance(this);
        configs = application.getConfigs();
        colorCustomization = application.getColorCustomization();
        loadBlockSettings();

        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_block);
        binding.toolbar.toolbar.setNavigationOnClickListener(v -> finish());
        binding.toolbar.toolbar.setBackgroundColor(application.getColorCustomization().getAccentColor(context));
        setSupportActionBar(binding.toolbar.toolbar);

        binding.toolbar.icBack.setColorFilter(application.getColorCustomization().getTabIconButtonTextColor());
        binding.toolbar.icBack.setOnClickListener(v -> finish());
        ViewUtil.setRipple(this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));

        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));
        binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).blockTitle);
        binding.toolbar.tvHeader.setTextColor(application.getColorCustomization().getTabIconButtonTextColor());

        setupOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounted on each resume so entries added or removed in the picker activities or
        // BlockedNumberActivity show when the user returns.
        updateBlockedCount();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only code 1, the READ_CONTACTS request, is handled; an empty grantResults, as when the
        // request is interrupted, counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContactsPicker();
            } else {
                Toast.makeText(this, "You have disabled contacts permission", Toast.LENGTH_LONG).show();
            }
            return;
        }
    }

    public void closeActivity() {
        finish();
    }
}
