package com.quarorix.in.picker;

/**
 * The picker's tab of albums: the device's (load command 2, folders) or the host's album provider
 * (3, buckets); an album opens AlbumActivity.
 */
public class RemoteAlbumFragment extends AlbumFragment {
}
