/*
 * Carries the per-request values of one ad fetch (serial number, fetch type, preload count, timing
 * values, placement, session, group and fetch names, a stream helper object and a JSON extra) and
 * lets them cross component or process boundaries as a Parcelable. The Parcel constructor, reached
 * through CREATOR, reads fields in exactly the order writeToParcel writes them.
 * getDataFromRequestInfo copies the caller-facing values from a RequestInfo into this object. The
 * stream helper object is never written to the parcel, so an unparcelled copy holds null there.
 */
package com.torrobex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class InternalRequestInfo implements Parcelable {

  /**
   * Starts at -1 and keeps that value until setSerialNo is called; the parcel round trip carries
   * whatever value is set.
   */
  private int serialNo = -1;
  private int fetchType;
  private int preloadCount;
  private long now;
  private long lookahead;
  private long addedTime;
  private String placement = null;
  private String appSessionId = null;
  private String groupName = null;
  private String fetchName = null;
  /**
   * Held only in memory: writeToParcel skips it and the Parcel constructor never sets it, so it is
   * lost when the object is parcelled.
   */
  private StreamHelperRequestInfo streamHelperRequestInfo = null;
  private JSONObject localExtra;

  public InternalRequestInfo() { }

  /**
   * Reads must match writeToParcel order exactly: three ints, three longs, four strings, then the
   * extra as a string. Reordering either side shifts every later field into the wrong member.
   */
  protected InternalRequestInfo(Parcel in) {
    serialNo = in.readInt();
    fetchType = in.readInt();
    preloadCount = in.readInt();
    now = in.readLong();
    lookahead = in.readLong();
    addedTime = in.readLong();
    placement = in.readString();
    appSessionId = in.readString();
    groupName = in.readString();
    fetchName = in.readString();
    // writeToParcel always writes a string here, "{}" when the extra was null, so a round trip of
    // a null extra yields an empty JSONObject. If the text does not parse, the exception is logged
    // and localExtra stays null rather than failing the whole unparcel.
    try {
      localExtra = new JSONObject(in.readString());
    } catch (Exception exception) {
      Logger.logException(exception);
    }
  }

  public static final Creator<InternalRequestInfo> CREATOR =
      new Creator<InternalRequestInfo>() {
        @Override
        public InternalRequestInfo createFromParcel(Parcel in) {
          return new InternalRequestInfo(in);
        }

        @Override
        public InternalRequestInfo[] newArray(int size) {
          return new InternalRequestInfo[size];
        }
      };

  public int getSerialNo() {
    return serialNo;
  }

  public void setSerialNo(int no) {
    this.serialNo = no;
  }

  public int getFetchType() {
    return fetchType;
  }

  public void setFetchType(int type) {
    this.fetchType = type;
  }

  public int getPreloadCount() {
    return preloadCount;
  }

  public void setPreloadCount(int count) {
    this.preloadCount = count;
  }

  public long getNow() {
    return now;
  }

  public void setNow(long value) {
    this.now = value;
  }

  public long getLookahead() {
    return lookahead;
  }

  public void setLookahead(long value) {
    this.lookahead = value;
  }

  public long getAddedTime() {
    return addedTime;
  }

  public void setAddedTime(long value) {
    this.addedTime= value;
  }

  public String getPlacement() {
    return placement;
  }

  public void setPlacement(String placement) {
    this.placement = placement;
  }

  public String getAppSessionId() {
    return appSessionId;
  }

  public void setAppSessionId(String appSessionId) {
    this.appSessionId = appSessionId;
  }

  public String getGroupName() {
    return this.groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getFetchName() {
    return this.fetchName;
  }

  public void setFetchName(String fetchName) {
    this.fetchName = fetchName;
  }

  public StreamHelperRequestInfo getStreamHelperRequestInfo() {
    return streamHelperRequestInfo;
  }

  public void setStreamHelperRequestInfo(StreamHelperRequestInfo requestInfo) {
    streamHelperRequestInfo = requestInfo;
  }

  public JSONObject getLocalExtra() {
    return localExtra;
  }

  public void setLocalExtra(JSONObject localExtra) {
    this.localExtra = localExtra;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("internal request info:");
    builder.append("serialNo[").append(serialNo).append("]");
    builder.append("fetchType[").append(fetchType).append("]");
    builder.append("preloadCount[").append(preloadCount).append("]");
    builder.append("now[").append(now).append("]");
    builder.append("lookahead[").append(lookahead).append("]");
    builder.append("addedTime[").append(addedTime).append("]");
    builder.append("placement[").append(placement).append("]");
    builder.append("appSessionId[").append(appSessionId).append("]");
    builder.append("groupName[").append(groupName).append("]");
    builder.append("fetchName[").append(fetchName).append("]");
    // A null extra prints as {}, the same text as an empty object, so the log line does not tell
    // the two apart.
    if (null != localExtra) {
      builder.append("localExtra[").append(localExtra.toString()).append("]");
    } else {
      builder.append("localExtra[").append("{}").append("]");
    }

    return builder.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(serialNo);
    dest.writeInt(fetchType);
    dest.writeInt(preloadCount);
    dest.writeLong(now);
    dest.writeLong(lookahead);
    dest.writeLong(addedTime);
    dest.writeString(placement);
    dest.writeString(appSessionId);
    dest.writeString(groupName);
    dest.writeString(fetchName);
    // Writing "{}" for null keeps the reader's single readString in step and gives it text that
    // parses as JSON.
    if (null != localExtra) {
      dest.writeString(localExtra.toString());
    } else {
      dest.writeString("{}");
    }
  }

  /**
   * A null requestInfo leaves this object unchanged. Placement is copied only when the source has
   * one, so an earlier placement survives; the extra and stream helper object are copied even when
   * null, so they can clear values set before.
   */
  public void getDataFromRequestInfo(RequestInfo requestInfo) {
    if (null != requestInfo) {
      if (null != requestInfo.getPlacement()) {
        this.placement = requestInfo.getPlacement();
      }
      this.localExtra = requestInfo.getLocalExtra();
      this.streamHelperRequestInfo = requestInfo.getStreamHelperRequestInfo();
    }
  }


}
