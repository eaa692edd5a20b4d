/*
 * A Parcelable song record with public mutable fields. writeToParcel and the Parcel constructor
 * read and write the same fields in the same order, and CREATOR rebuilds instances through that
 * constructor. Both sides must change together, or fields are read back into the wrong members.
 */
package com.obmetra.crazymusic.presentation.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {

    public int type = 0;
    public String id;
    public String title;
    public String small_thumb;
    public String medium_thumb;
    public String big_thumb;
    public String video_id;

    public int pos;
    public int rank;
    public int progress = 0;

    public int download = 0;
    public int db_id;
    public int favorite = 0;

    public Song() {

    }

    protected Song(Parcel in) {
        type = in.readInt();
        id = in.readString();
        title = in.readString();
        small_thumb = in.readString();
        // big_thumb comes before medium_thumb here, as in writeToParcel; any reordering must be
        // made in both places.
        big_thumb = in.readString();
        medium_thumb = in.readString();
        video_id = in.readString();

        pos = in.readInt();
        rank = in.readInt();

        progress = in.readInt();
        download = in.readInt();
        db_id = in.readInt();
        favorite = in.readInt();
    }

    /**
     * The framework uses this to rebuild Song objects and arrays from a Parcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);

        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(small_thumb);
        dest.writeString(big_thumb);
        dest.writeString(medium_thumb);
        dest.writeString(video_id);

        dest.writeInt(pos);
        dest.writeInt(rank);

        dest.writeInt(progress);
        dest.writeInt(download);
        dest.writeInt(db_id);
        dest.writeInt(favorite);
    }
}
