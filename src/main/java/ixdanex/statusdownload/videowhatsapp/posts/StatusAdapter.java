/*
 * Shows the files of one folder in a RecyclerView, choosing an image card or a video card for each
 * item by its file extension, and gives each card share, repost and delete actions. Each item's
 * path is folderPath, then "/", then the name at that position in fileNames, a list shared with
 * the caller and shortened by deleteItem. getItemViewType picks the type, buildViewHolder inflates
 * the matching layout, and bindItem loads the media with Glide or the JZ player. bindItem also
 * stores the position in the tags of the share and repost buttons, whose listeners MediaHolder
 * sets once and which read those tags back. Sharing runs a media scan first and builds the share
 * intent from the Uri the scan returns.
 */
package ixdanex.statusdownload.videowhatsapp.posts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ixdanex.statusdownload.videowhatsapp.Activity_viewimage;
import ixdanex.statusdownload.videowhatsapp.Main_Activity_Page;
import ixdanex.statusdownload.videowhatsapp.R;

public class StatusAdapter extends RecyclerView.Adapter {
    public static String USER_ID_KEY = "user_id";
    private static final String TAG = StatusAdapter.class.getName();
    Activity activity;
    String mimeType;
    String folderPath;
    List<String> fileNames;
    Bitmap previewBitmap;

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(url)).toString());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public StatusAdapter(Activity activity, String path, List<String> fileNames) {
        this.fileNames = fileNames;
        this.folderPath = path;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }

    /**
     * Answers 1 for names ending in .mkv, .mp4 or .3gp and 0 for anything else; the match is
     * case-sensitive, so "a.MP4" gives 0, and the MIME type is only logged.
     */
    @Override
    public int getItemViewType(int position) {
        String fileName = folderPath+"/"+fileNames.get(position);
        Log.d("GETTYPE>", "File -----"+getMimeType(fileName));
        if(fileName.endsWith(".mkv") || fileName.endsWith(".mp4") || fileName.endsWith(".3gp")){
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by buildViewHolder.
        bindItem((MediaHolder) viewHolder, position);
    }

    /**
     * The intent is built inside the scan callback because its stream extra is the Uri the scan
     * hands back; msg becomes both subject and title.
     */
    public void shareFile(final String msg, String path, final String type) {
        String[] files = new String[1];
        files[0] = path;
        MediaScannerConnection.scanFile(activity, files, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(type);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
                shareIntent.putExtra(Intent.EXTRA_TITLE, msg);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                activity.startActivity(Intent.createChooser(shareIntent, "share"));
            }
        });
    }

    /**
     * Fills a recycled holder for one position: media by type, then the button tags and the delete
     * listener, all tied to this position.
     */
    public void bindItem(MediaHolder mediaHolder, final int position) {
        File fileEntry = new File(folderPath+"/"+fileNames.get(position));
        String fileName = fileEntry.getPath();
        System.out.print(fileName);
        mimeType = getMimeType(fileName);
        Log.d("VIDEO PATH...."+mimeType, "okkkk");
        
        final int type = getItemViewType(position);
        
        Log.d("TYPE...."+type, "okkkk");
        if(type == 0){
            // Within type 0, .jpg, .png and .jpeg load as a cropped bitmap and .gif as an animated
            // GIF; any other extension loads nothing into mainImage.
            if(fileEntry.getAbsolutePath().endsWith(".jpg") || fileEntry.getAbsolutePath().endsWith(".png") || fileEntry.getAbsolutePath().endsWith(".jpeg")){
                previewBitmap = BitmapFactory.decodeFile(fileEntry.getAbsolutePath());
                Glide.with(activity).load(fileEntry.getAbsolutePath()).asBitmap().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mediaHolder.mainImage);
            }
            if(fileEntry.getAbsolutePath().endsWith(".gif")){
                Log.d("GIF IMAGE IS....."+fileEntry.getAbsolutePath(), "Okkkkk");
                Glide.with(activity).load(fileEntry.getAbsolutePath()).asGif().placeholder(R.drawable.loading).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(mediaHolder.mainImage);
            }
            // The viewer activity gets only the position as the "Position" extra.
            mediaHolder.mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, Activity_viewimage.class);
                    i.putExtra("Position", position);
                    activity.startActivity(i);
                }
            });
        }
        else if(type == 1){
            if (mediaHolder.cardView != null) {
                for (int i = 0; i < mediaHolder.cardView.getChildCount(); i++) {
                    if (mediaHolder.cardView.getChildAt(i) instanceof JZVideoPlayerStandard) {
                    }
                }
            }
            final Bitmap bmThumbnail;
            // The thumbnail is decoded from the video file on the calling thread and becomes the
            // player's cover image.
            bmThumbnail = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Images.Thumbnails.MINI_KIND);
            mediaHolder.videoView.setUp(fileName, 1, new Object[]{""});
            mediaHolder.videoView.thumbImageView.setImageBitmap(bmThumbnail);

        }
        // Listeners on these buttons are set once per holder, so the tag is how they learn which
        // row the holder now shows.
        mediaHolder.shareButton.setTag(position);
        mediaHolder.repostButton.setTag(position);
        // This listener is replaced on every bind and captures position; YES deletes that item and
        // NO only dismisses the dialog.
        mediaHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Alert!!");
                alert.setMessage("Are you sure to delete this Post!");
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        deleteItem(position);
                    }
                });

                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();

            }
        });

    }



    @Override
    public long getItemId(int position) {
        // An item's id is simply its current position.
        return position;
    }



    /**
     * getItemViewType only returns 0 or 1, which select the image layout and the video layout
     * respectively.
     */
    public MediaHolder buildViewHolder(ViewGroup viewGroup, int type) {
        View itemView = null;
        int layout = 0;
        switch (type) {
            case 0:
                layout = R.layout.display_save_image;
                break;
            case 1:
                layout = R.layout.display_save_video;
                break;
        }

        itemView = (LayoutInflater.from(activity)).inflate(layout, viewGroup, false);
        return new MediaHolder(itemView);
    }

    /**
     * Tries up to three removals, each only while the file still exists: a plain delete, a delete
     * through the canonical path, then Context.deleteFile with the bare name, which acts on the
     * app's private files directory.
     */
    public void deleteItem(int position){
        String filename = folderPath+"/"+fileNames.get(position);
        File file = new File(filename);
        file.delete();
        if(file.exists()){
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(file.exists()){
                Log.d("Data","2");
                activity.deleteFile(file.getName());
            }
        }
        // A file that could not be deleted keeps its entry. fileNames is the caller's own list, so
        // the caller sees the removal too.
        if (file.exists()) {
            return;
        }
        fileNames.remove(position);
        // A full refresh rebinds every row, so the position tags and captured positions line up
        // with the shortened list.
        notifyDataSetChanged();
        Toast.makeText(activity, "Deleted Successfully..", Toast.LENGTH_SHORT).show();
        // Asks the media scanner to rescan the deleted path so media listings drop it.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    /**
     * Looks up every view either layout may hold; a view absent from the inflated layout comes
     * back null.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {

        ImageView mainImage, shareButton, deleteButton, repostButton;
        JZVideoPlayerStandard videoView;
        CardView cardView;
        SharedPreferences prefs;

        public MediaHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            mainImage = (ImageView) itemView.findViewById(R.id.main_img);
            videoView = (JZVideoPlayerStandard) itemView.findViewById(R.id.videoView);
            shareButton = (ImageView) itemView.findViewById(R.id.share_v);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_v);
            repostButton = (ImageView) itemView.findViewById(R.id.repost);
            // The "MyPref" preferences supply the user id that the repost action forwards.
            prefs = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            // Reads the position from the tag, stops all JZ videos and opens Main_Activity_Page
            // with "user_id" (empty if never stored) and the full "filepath", the same keys
            // MainPagerAdapter passes on to its pages.
            repostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String filename = folderPath+"/"+fileNames.get((Integer) view.getTag());
                    String caption = fileNames.get((Integer) view.getTag());
                    String userId = prefs.getString(USER_ID_KEY, "");
                    Log.d("USERID...."+userId, "okkkkk");
                    Log.d("FILEPATH..."+filename, "okkkk");
                    JZVideoPlayer.releaseAllVideos();
                    Intent i=new Intent(activity, Main_Activity_Page.class);
                    i.putExtra("user_id", userId);
                    i.putExtra("filepath", filename);
                    activity.startActivity(i);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String filename = folderPath+"/"+fileNames.get((Integer) view.getTag());
                    String caption = fileNames.get((Integer) view.getTag());
                    Log.d("ASD", "Data Adapter  +---" +caption);
                    mimeType = getMimeType(filename);
                    if(filename.endsWith(".mkv") || filename.endsWith(".mp4") || filename.endsWith(".3gp"))
                      shareFile(caption, filename, "video/*");
                    else
                       shareFile(caption, filename, "image/*");
                    JZVideoPlayer.releaseAllVideos();
                }
            });
        }
    }
}
