/*
 * Shows one downloaded file, chosen by position from a list of names in the arguments, either as
 * an image through Glide or in a video player with a thumbnail. The file is looked up in the same
 * download folder that DownloadedFilesFragment lists, and its type is judged by its file
 * extension.
 */
package ixdanex.statusdownload.videowhatsapp.fragments;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayerStandard;

import java.io.File;
import java.util.List;

import ixdanex.statusdownload.videowhatsapp.R;

public class VideoPreviewFragment extends Fragment {
    List<String> fileNames;
    private File downloadDir;
    JZVideoPlayerStandard videoPlayer;
    private File mediaFile;
    String filePath;
    ImageView imageView;
    private static final String TAG = VideoPreviewFragment.class.getName();

    /**
     * Takes the extension from the file URI and maps it to a MIME type, giving null when the
     * extension is missing or has no known mapping; e.g. a.jpg gives image/jpeg.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(url)).toString());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saveview_page, container, false);

        // The arguments must hold Filelist; EXTRA_POSITION defaults to 0 and must be a valid index
        // into it.
        int pos = getArguments().getInt("EXTRA_POSITION", 0);
        fileNames = getArguments().getStringArrayList("Filelist");
        Log.d(TAG,"Position=="+pos);

        imageView = (ImageView) view.findViewById(R.id.single_save_img);
        videoPlayer = (JZVideoPlayerStandard)view.findViewById(R.id.evp_media);
        downloadDir = new File(
                Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.download_file));
        filePath = downloadDir.getAbsolutePath();
        mediaFile = new File(downloadDir, fileNames.get(pos));
        String mime = getMimeType(mediaFile.getPath());
        Log.d("MIME TYPE IS...."+mime,"Okkkk");
        // Only JPEG and GIF go to the image view; any other type, or none, goes to the video
        // player.
        if (mime != null && (mime.equals("image/jpeg")||mime.equals("image/gif"))) {
            imageView.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            com.bumptech.glide.Glide.with(getActivity()).load(mediaFile).placeholder(R.drawable.loading)
                    .into(imageView);
        }else{
            imageView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            // The thumbnail is read from the file itself and is null when no frame can be
            // extracted.
            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(mediaFile.toString(), MediaStore.Video.Thumbnails.MINI_KIND);
            videoPlayer.setUp(mediaFile.toString(), 1 ,"");
            videoPlayer.thumbImageView.setImageBitmap(bmThumbnail);

        }

        return view;

    }
}
