/*
 * Plain holder filled through setters, with a Parcel round trip so that a list of them can travel
 * in an Intent's extras. writeToParcel and the Parcel constructor must handle the four strings in
 * the same order: name, type, path, time. A new field has to be added to both in step.
 */
package com.taltelin.sdownloader.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One status file: its name, its type (the file extension), its path and its modified-time text.
 * Parcelable so a list of them can go into an Intent.
 */
public class StatusEntity implements Parcelable {

    private String fileName;
    private String fileType;
    private String filePath;
    private String fileModifiedTime;

    public StatusEntity() {
    }

    /**
     * The read order must mirror writeToParcel; a mismatch would silently swap values between
     * fields rather than fail.
     */
    protected StatusEntity(Parcel in) {
        fileName = in.readString();
        fileType = in.readString();
        filePath = in.readString();
        fileModifiedTime = in.readString();
    }

    public static final Creator<StatusEntity> CREATOR = new Creator<StatusEntity>() {
        @Override
        public StatusEntity createFromParcel(Parcel in) {
            return new StatusEntity(in);
        }

        @Override
        public StatusEntity[] newArray(int size) {
            return new StatusEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileType);
        dest.writeString(filePath);
        dest.writeString(fileModifiedTime);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileModifiedTime() {
        return fileModifiedTime;
    }

    public void setFileModifiedTime(String fileModifiedTime) {
        this.fileModifiedTime = fileModifiedTime;
    }
}
