// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
package com.transsion.athena.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** The parameters of one event, kept as JSON so that they cross process boundaries. */
public class TrackData implements Parcelable {
    private final JSONObject params;

    public TrackData() {
        params = new JSONObject();
    }

    private TrackData(JSONObject params) {
        this.params = params;
    }

    public TrackData put(String key, String value) {
        return set(key, value);
    }

    public TrackData put(String key, long value) {
        return set(key, value);
    }

    /** The type tells the collector how to merge the value; the stand-in keeps the value only. */
    public TrackData put(String key, long value, int type) {
        return set(key, value);
    }

    public TrackData put(String key, Bundle value, int type) {
        if (value == null) {
            return this;
        }
        JSONObject object = new JSONObject();
        for (String name : value.keySet()) {
            try {
                object.put(name, JSONObject.wrap(value.get(name)));
            } catch (JSONException ignore) {
            }
        }
        return set(key, object);
    }

    public JSONObject getParams() {
        return params;
    }

    private TrackData set(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException ignore) {
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(params.toString());
    }

    public static final Creator<TrackData> CREATOR = new Creator<TrackData>() {
        @Override
        public TrackData createFromParcel(Parcel source) {
            try {
                return new TrackData(new JSONObject(source.readString()));
            } catch (JSONException e) {
                return new TrackData();
            }
        }

        @Override
        public TrackData[] newArray(int size) {
            return new TrackData[size];
        }
    };
}
