// Stand-in for an invitation to a Play Games room: its id and who sent it.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public final class Invitation implements Parcelable {
    private final String id;
    private final Participant inviter;

    public Invitation(String invitationId, Participant inviter) {
        id = invitationId;
        this.inviter = inviter;
    }

    public String getInvitationId() {
        return id;
    }

    public Participant getInviter() {
        return inviter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the invitation id and the inviter's id, name and status go into the parcel, whereas
        // Play Games' Invitation also carries such data as its creation time and its participants.
        out.writeString(id);
        out.writeString(inviter.getParticipantId());
        out.writeString(inviter.getDisplayName());
        out.writeInt(inviter.getStatus());
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString(), new Participant(in.readString(), in.readString(), in.readInt()));
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
