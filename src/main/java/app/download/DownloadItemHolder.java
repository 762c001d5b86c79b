/*
 * Displays one download in the downloads list and turns taps into download actions. bind hands a
 * DownloadItem to render, which reloads the record from the database, registers the holder in
 * activity.downloadHolders under its task id, and draws either partial progress read from a cached
 * .tmp file or the finished file's size. updateStatus and updateProgress then adjust the same
 * views from live task events, and settled states call back into render. performAction maps button
 * and menu codes either to local work (open, copy link, share) or to sendAction, which passes the
 * task id and an action code to the service.
 */
package app.download;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.neon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.bookmarks.adapter.BookmarkAdapter;
import app.bookmarks.DownloadDatabase;
import app.browser.BrowserActivity;
import app.download2.DownloadService;
import app.download2.DownloadTask;
import app.menu.PopupMenu;
import app.theme.DownloadHelper;
import app.theme.RangeDownloader;
import app.theme.RuleViewHolder;

import static app.theme.UiUtils.formatBytes;
import static app.theme.UiUtils.formatDuration;
import static app.theme.UiUtils.fromHtmlCompat;

/**
 * Row holder for one download record. While bound, it is registered in activity.downloadHolders
 * under its task id so that status and progress events for that task can find it.
 */
public class DownloadItemHolder extends RuleViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final ProgressBar progress;
    public final TextView stateSize;
    public final TextView stateInfo;
    /**
     * Record shown by this row, replaced on every render. It is null when the query found no
     * record, and the actions, events and sendAction all return early in that case.
     */
    public DownloadDatabase.DownloadRecord task;

    /**
     * Flips the selection of the row's adapter position and paints the select color, or 0 to clear
     * it. The background then matches the new state at once instead of waiting for a rebind.
     */
    public static void toggleSelection(DownloadItemHolder self) {
        boolean status = !self.adapter.selectedItems.contains(self.getBindingAdapterPosition());
        self.adapter.setSelected(self.getBindingAdapterPosition(), status);
        self.itemView.setBackgroundColor(status ? self.activity.themeManager.resolveColorAttr(R.attr.colorSelectBG) : 0);
    }

    /**
     * Action codes 0 to 6 come from the action button and the popup menu. Start, pause and cancel
     * or delete are forwarded to the service as codes 1, 2 and 3, while open, copy link and share
     * run here. Unknown codes do nothing.
     */
    public static void performAction(DownloadItemHolder self, int action) {
        if (self.task == null) return;
        switch (action) {
            case 0:   // start action
                self.sendAction(1);
                break;
            case 1:  // pause action
                self.sendAction(2);
                break;
            case 2:  // open action
            {
                // Records of type 9 are refused with a toast instead of being opened.
                if (self.task.values.getInt("type") == 9) {
                    self.activity.settings.showToastResource(R.string.dm_cant_install);
                    break;
                }
                boolean opened = false;
                Object opener = self.activity.fileHelper.openSource(self.task.getFile());
                if (opener != null) {
                    // Saved MHT pages are copied to a new temp file named from the task id and the
                    // current time. The copy is then opened in a browser tab through a url bundle
                    // rather than handed to another app.
                    if ("multipart/related".equals(self.task.getMime())) {
                        File tempDir = self.activity.settings.getTempDir(true, true);
                        String tempURL = null;
                        if (tempDir != null) {
                            try {
                                final File tmpF = new File(tempDir, "neon." + self.task.getTask() + "." + System.currentTimeMillis() + ".mht");
                                InputStream input = null;
                                // The source may be a DocumentFile, a ParcelFileDescriptor or a
                                // plain File. Any other type leaves input null, so nothing is
                                // copied.
                                if (opener instanceof DocumentFile) {
                                    input = self.activity.getContentResolver().openInputStream(((DocumentFile) opener).getUri());
                                } else if (opener instanceof ParcelFileDescriptor) {
                                    input = new FileInputStream(((ParcelFileDescriptor) opener).getFileDescriptor());
                                } else if (opener instanceof File) {
                                    input = new FileInputStream(((File) opener));
                                }
                                // tempURL is set only when the copy reports success. Any exception
                                // leaves it null, so the cannot-open toast below is shown.
                                if (input != null && DownloadHelper.copyStream(input, new FileOutputStream(tmpF))) {
                                    tempURL = "file://" + tmpF.getAbsolutePath();
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        if (tempURL != null) {
                            opened = true;
                            Bundle item = new Bundle();
                            item.putString("url", tempURL);
                            self.activity.tabController.dispatchTransaction(item);
                        }
                    } else {
                        String mime = self.task.getMime();
                        String file = self.task.getFile();
                        Object source = self.activity.fileHelper.openSource(file);
                        if (source != null) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Lets the receiving app read the content URI it is given.
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri outUri;
                                // A plain File must be wrapped in a FileProvider content URI under
                                // the package name plus .provider. Other sources reuse the stored
                                // path string as the URI.
                                if (source instanceof File) {   // raw File
                                    outUri = FileProvider.getUriForFile(self.activity.fileHelper.context, self.activity.fileHelper.context.getPackageName() + ".provider", (File) source);
                                } else {
                                    outUri = Uri.parse(file);
                                }
                                i.setDataAndType(outUri, mime);
                                self.activity.fileHelper.context.startActivity(i);
                                // Set only after startActivity returns. A thrown exception, such
                                // as no app matching the intent, falls through to the cannot-open
                                // toast.
                                opened = true;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // Reached when the source is missing, the temp copy failed or the intent could not
                // be started.
                if (!opened) {
                    self.activity.settings.showToastResource(R.string.dm_cant_open);
                }
                break;
            }
            case 3:// copy link action
                DownloadHelper.copyToClipboard(self.activity.getApplicationContext(), self.activity.getString(R.string.copy_link), self.task.getLink());
                self.activity.settings.showToastResource(R.string.link_copied);
                break;
            case 4:   // share action
                try {
                    // Any exception from sharing becomes the cannot-share toast.
                    self.activity.fileHelper.shareFile(null, null, self.task.getMime(), self.task.getFile());
                } catch (Exception ignored) {
                    self.activity.settings.showToastResource(R.string.dm_cant_share);
                }
                break;

            // Cancel and delete send the same service code 3. The menu offers cancel only for
            // unfinished records and delete only for finished ones.
            case 5:   // cancel action
            case 6:   // delete action
                self.sendAction(3);
        }
    }

    /**
     * Events are ignored for other tasks and until at least one byte is done. A total of 0 or
     * less means the size is unknown.
     */
    public void updateProgress(DownloadTask.ProgressMarker progressMarker) {
        if (task == null || task.getTask() != progressMarker.owner.taskInfo.getTask() || progressMarker.owner.bytesDone <= 0)
            return;
        // With a known total, the bar uses the owner's percent and the size line shows bytes done
        // and the total in 1024-based units.
        if (progressMarker.owner.bytesTotal > 0) {
            progress.setIndeterminate(false);
            progress.setProgress(progressMarker.owner.percent);
            stateSize.setText(activity.getString(R.string.dm_state_edge_known, formatBytes(progressMarker.owner.bytesDone, 1024), formatBytes(progressMarker.owner.bytesTotal, 1024)));
            if (progressMarker.owner.bytesPerSec > 0 && progressMarker.owner.etaSeconds > 0) {
                // Speed is shown in bits: bytes per second are multiplied by 8, formatted in
                // 1000-based units, and every B is turned into b. So 125000 bytes per second is
                // formatted from 1000000.
                String speed = formatBytes(progressMarker.owner.bytesPerSec * 8L, 1000).replace("B", "b");
                String eta = formatDuration((int) progressMarker.owner.etaSeconds);
                // When chunks are active, their count is added to the speed and ETA line.
                // Otherwise the single-stream HTML string is used.
                if (progressMarker.owner.downloadJob.activeChunks.size() > 0) {
                    stateInfo.setText(activity.getString(R.string.dm_state_eta, speed, eta, progressMarker.owner.downloadJob.activeChunks.size()));
                } else {
                    stateInfo.setText(fromHtmlCompat(activity.getString(R.string.dm_state_eta_one, speed, eta)));
                }

            } else {
                // Without both a positive speed and a positive ETA, the info line is cleared
                // rather than left stale.
                stateInfo.setText("");
            }

        } else {
            // With an unknown total, the row shows bytes done and the raw speed and leaves the bar
            // as it was.
            stateSize.setText(activity.getString(R.string.dm_state_edge_unknown, formatBytes(progressMarker.owner.bytesDone, 1024), formatBytes(progressMarker.owner.bytesPerSec, 1000)));
            stateInfo.setText("");
        }
    }

    /**
     * Applies a state change for this row's task only. Transient states (connecting, finalizing)
     * are drawn directly with an indeterminate bar. Every settled state triggers a full render
     * from the database with reuseTask true, so render does not look up the live task and call
     * back into this method.
     */
    public synchronized void updateStatus(DownloadTask.StatusEvent event) {
        if (task == null || task.getTask() != event.taskId) return;
        switch (event.state) {
            case DownloadTask.RUNNING:   // connecting
                icon.setImageResource(R.drawable.fa_solid_pause);
                progress.setIndeterminate(true);
                progress.setProgress(-1);
                stateInfo.setText(R.string.dm_connecting);
                break;

            // settled states: redraw from the stored record
            case 0:
            case DownloadTask.ERROR:
            case DownloadTask.PENDING:
            case DownloadTask.CANCELED:
            case DownloadTask.SUCCESS:
            case DownloadTask.FAILED:
                render(new DownloadDatabase.DownloadItem(task.getTask(), task.getDone(), task.values.getLong("unix")), true);
                break;
            case DownloadTask.ASSEMBLE:   // finalizing
                icon.setImageResource(R.drawable.fa_solid_pause);
                progress.setIndeterminate(true);
                // Finalizing shows a full bar while the indeterminate animation stays on.
                progress.setProgress(100);
                stateInfo.setText(R.string.dm_finalizing);
                break;
        }
    }

    /**
     * Rebinds from a fresh database query keyed by item.task. A null record leaves the row blank.
     */
    public final void render(DownloadDatabase.DownloadItem item, boolean reuseTask) {
        task = activity.downloadsDb.queryDownload(item.task);
        {
            // The holder first drops whatever key it was registered under, because a recycled row
            // may now show a different task. A null record is registered under -1.
            final int previousKey = activity.downloadHolders.indexOfValue(this);
            if (previousKey > -1) activity.downloadHolders.removeAt(previousKey);
            // The shake plays once for the row matching pendingDownloadId, then the id is cleared.
            // The offsets decay from 25 to 15 to 6 to 0 over 1000 ms.
            if (activity.pendingDownloadId != null && activity.pendingDownloadId == (task == null ? -1 : task.getTask())) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "translationX", 0f, 25F, -25F, 25F, -25F, 15F, -15F, 6F, -6F, 0F);
                anim.setDuration(1000);
                anim.start();
                activity.pendingDownloadId = null;
            }
            activity.downloadHolders.put(task == null ? -1 : task.getTask(), this);
        }
        // Every view is reset before the null check, so a recycled row never keeps text or
        // progress from its previous task.
        icon.setImageBitmap(null);
        progress.setVisibility(View.INVISIBLE);
        progress.setIndeterminate(false);
        progress.setProgress(-1);
        title.setText("");
        stateSize.setText("");
        stateInfo.setText("");

        if (task == null) {
            return;
        }
        itemView.setBackgroundColor(adapter.selectedItems.contains(getBindingAdapterPosition()) ? activity.themeManager.resolveColorAttr(R.attr.colorSelectBG) : 0);
        title.setText(adapter.highlight(task.values.getString("name")));

        // Done values 0 and 1 share the unfinished branch by falling through, and 2 is finished.
        // Any other value leaves the row with only its title.
        switch (task.getDone()) {
            case 0: {   // incomplete tasks
            }
            case 1:
                progress.setVisibility(View.VISIBLE);
                File partFile = null;
                if (this.task != null && activity.cacheDir != null) {
                    // Partial data is looked for in cacheDir as the task id plus .tmp. Without
                    // that file the row reads not started.
                    File tempFile = new File(activity.cacheDir, this.task.getTask() + ".tmp");
                    if (tempFile.exists()) {
                        partFile = tempFile;
                    }
                }
                if (partFile != null) {
                    RangeDownloader.LongPair ranges = null;
                    String filePath = partFile.getAbsolutePath();
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists() && file.isFile()) {
                            try (RandomAccessFile accessFile = new RandomAccessFile(file, "rws")) {
                                // When a trailer is found, pair[1] (left) is used as the total,
                                // and one long per chunk is read starting at that offset. For left
                                // 10000000 and seek 4000000, ceil(2.5) gives 3 longs read from
                                // offset 10000000, and their sum becomes the bytes done.
                                long[] pair = RangeDownloader.readTrailer(accessFile);
                                if (pair != null) {
                                    long seek = pair[0], left = pair[1];
                                    // A trailer whose offset is not below the file length is
                                    // ignored.
                                    if (left < accessFile.length()) {
                                        accessFile.seek(left);
                                        int chunksCount = (int) Math.ceil(((float) left) / seek);
                                        long doneBytes = 0;
                                        for (; chunksCount > 0; chunksCount--)
                                            doneBytes += accessFile.readLong();
                                        ranges = new RangeDownloader.LongPair(doneBytes, left);
                                    }
                                }
                            } catch (IOException ignored) {
                            }
                            // Without a readable trailer, the file length counts as both done and
                            // total, so the bar shows 100.
                            if (ranges == null)
                                ranges = new RangeDownloader.LongPair(file.length(), file.length());
                        }
                    }
                    if (ranges != null) {
                        // Percent is 100 * done / total, with a zero total shown as 0. For
                        // example, 2500000 of 10000000 gives 25.
                        progress.setProgress(ranges.second > 0 ? (int) (100 * ranges.first / ranges.second) : 0);
                        stateSize.setText(activity.getString(R.string.dm_state_edge_known, formatBytes(ranges.first, 1024), formatBytes(ranges.second, 1024)));
                    } else {
                        stateSize.setText(R.string.dm_state_not_started);
                    }
                } else {
                    stateSize.setText(R.string.dm_state_not_started);
                }

                // With wait 0, the row shows a pause icon and a wait reason. Wait 1 shows the stop
                // text with a play icon. Wait 2 replaces the size line with the note, or with an
                // unknown label when the note is null.
                switch (task.values.getInt("wait")) {
                    case 0: // queued or running
                        // For done 1, the info line shows the wait-exit text instead of a wait
                        // reason.
                        icon.setImageResource(R.drawable.fa_solid_pause);
                        // The wait reason is checked in priority order: storage not ready, then
                        // networkType == 0, then Wi-Fi-only while networkType is not 2, and otherwise
                        // the queue.
                        stateInfo.setText(task.getDone() == 0
                                ? (!DownloadService.DownloadConfig.storageReady
                                ? R.string.dm_wait_disk
                                : (DownloadService.DownloadConfig.networkType == 0
                                ? R.string.dm_wait_inet
                                : ((DownloadService.DownloadConfig.wifiOnly
                                && DownloadService.DownloadConfig.networkType != 2)
                                ? R.string.dm_wait_wifi : R.string.dm_waiting_q)))
                                : R.string.dm_wait_exit);
                        // Only a fresh bind that finds a live service task replays that task's
                        // current state and progress onto the row. reuseTask true skips this,
                        // which keeps updateStatus and render from calling each other again and
                        // again.
                        if (!reuseTask && activity.downloadService != null) {
                            DownloadTask task = activity.downloadService.tasks.get(this.task.getTask());
                            if (task != null) {
                                updateStatus(new DownloadTask.StatusEvent(task.taskInfo.getTask(), task.state));
                                // ProgressMarker is an inner class, so it is created on the live
                                // task to read that task's counters.
                                updateProgress(task.new ProgressMarker());
                            }
                        }
                        break;

                    case 1:
                        icon.setImageResource(R.drawable.fa_solid_play);
                        stateInfo.setText(R.string.dm_download_stop);
                        break;

                    case 2:
                        icon.setImageResource(R.drawable.fa_solid_play);
                        String site = task.values.getString("note") == null ? activity.getString(R.string.dm_download_algo_unknown) : task.values.getString("note");
                        stateSize.setText(fromHtmlCompat(activity.getString(R.string.dm_download_algo, site)), TextView.BufferType.SPANNABLE);
                        stateInfo.setText("");
                        break;
                }
                break;

            case 2:  // completed tasks
                // A finished row shows the icon for the record's type and the current size of the
                // file on storage, followed by the highlighted host.
                icon.setImageResource(activity.downloadsDb.iconForType(task.values.getInt("type")));
                long size = -1L;
                Object source = activity.fileHelper.openSource(task.getFile());
                if (source instanceof DocumentFile) {
                    size = ((DocumentFile) source).length();
                } else if (source instanceof ParcelFileDescriptor) {
                    size = ((ParcelFileDescriptor) source).getStatSize();
                    // The descriptor is opened here only to read its size, so it is closed right
                    // after.
                    try { ((ParcelFileDescriptor) source).close(); } catch (IOException ignored) {}
                } else if (source instanceof File) size = ((File) source).length();

                // size stays -1 when the source is null or of another type, and that case is shown
                // as a deleted file.
                if (size > -1L) {
                    stateSize.setText(formatBytes(size, 1024));
                    stateSize.append(" \u2022 ");
                    stateSize.append(adapter.highlight(task.values.getString("host")));
                } else {
                    stateSize.setText(R.string.dm_file_deleted);
                }
                break;
        }
    }

    /**
     * Starts the activity's service class with the task id and an action code, and does nothing
     * without a record. The codes used in this class are 1 for start, 2 for pause and 3 for cancel
     * or delete.
     */
    public final void sendAction(int id) {
        if (task == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("task", task.getTask());
        bundle.putInt("action", id);
        activity.settings.startServiceWith(activity.getServiceClass(), bundle);
    }

    /**
     * Inflates the download row layout and wires its listeners. In each tap handler, an active
     * selection turns the tap into a selection toggle. Long presses on the row, the action button
     * and the options button always toggle selection.
     */
    public DownloadItemHolder(final BrowserActivity activity, final BookmarkAdapter adapter, ViewGroup parent) {
        super(activity, adapter, parent, R.layout.element_download_item);
        icon = itemView.findViewById(R.id.download_icon);
        title = itemView.findViewById(R.id.download_title);
        progress = itemView.findViewById(R.id.download_progress);
        stateSize = itemView.findViewById(R.id.download_state_a);
        stateInfo = itemView.findViewById(R.id.download_state_z);

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectedCount() > 0) {
                    toggleSelection(DownloadItemHolder.this);
                } else if (task != null) {
                    // Whether the row can open is read fresh from the database rather than from
                    // the cached record, so a download that finished since the last render can
                    // still open.
                    if (activity.downloadsDb.queryTaskStatus(task.getTask()).done == 2) {
                        performAction(DownloadItemHolder.this, 2);
                    } else {
                        activity.settings.showToastResource(R.string.dm_not_ready_to_open);
                    }
                }
            }

        });
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(DownloadItemHolder.this);
                return true;
            }
        });
        this.itemView.findViewById(R.id.download_action).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(DownloadItemHolder.this);
                return true;
            }
        });
        this.itemView.findViewById(R.id.download_options).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(DownloadItemHolder.this);
                return true;
            }
        });
        this.itemView.findViewById(R.id.download_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectedCount() > 0) {
                    toggleSelection(DownloadItemHolder.this);
                } else if (task != null) {
                    // The action button opens when the cached done flag is 2. Otherwise it checks
                    // the stored wait value: 0 sends pause (action 1), and anything else sends
                    // start (action 0).
                    if (task.getDone() == 2) {
                        performAction(DownloadItemHolder.this, 2);
                    } else {
                        DownloadDatabase.TaskStatus status = activity.downloadsDb.queryTaskStatus(task.getTask());
                        performAction(DownloadItemHolder.this, status.wait == 0 ? 1 : 0);
                    }
                }
            }

        });
        this.itemView.findViewById(R.id.download_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (task == null) return;
                // Menu contents depend on the fresh done flag. Each item's id is the action code
                // passed to performAction when that item is chosen.
                final DownloadDatabase.TaskStatus status = activity.downloadsDb.queryTaskStatus(task.getTask());
                new PopupMenu(v, activity, new ArrayList<Bundle>() {{
                    if (status.done == 2) {
                        add(PopupMenu.createItem(R.drawable.fa_light_arrow_up_right_from_square, R.string.dm_open, 2));
                        add(PopupMenu.createItem(R.drawable.fa_light_link_simple, R.string.dm_copy_link, 3));
                        add(PopupMenu.createItem(R.drawable.fa_light_share_nodes, R.string.dm_share, 4));
                        add(PopupMenu.createHoldItem(R.drawable.fa_light_trash_can, R.string.dm_delete, 6, true));
                    } else {
                        add(PopupMenu.createItem(R.drawable.fa_light_link_simple, R.string.dm_copy_link, 3));
                        add(PopupMenu.createHoldItem(R.drawable.fa_light_xmark, R.string.dm_cancel, 5, true));
                    }
                }}) {
                    @Override
                    public void onItemSelected(Object item) {
                        performAction(DownloadItemHolder.this, (Integer) item);
                    }
                };
            }
        });
    }

    @Override
    public void bind(Object element) {
        // Only DownloadItem elements are drawn. reuseTask is false here, so a live task's state is
        // applied when the row is bound.
        if (element instanceof DownloadDatabase.DownloadItem) render((DownloadDatabase.DownloadItem) element, false);
    }
}
