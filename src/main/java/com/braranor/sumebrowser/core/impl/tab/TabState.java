/*
 * Writes one tab's saved state to a data stream and reads it back. readFrom must consume the
 * fields in the order writeTo writes them: index, last shown time, group id, snapshot version,
 * length and bytes. A null group id is sent as an empty string.
 */
package com.braranor.sumebrowser.core.impl.tab;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The saved state of one tab: its navigation snapshot, group id, index and last shown time.
 */
public class TabState {

    /**
     * Opaque navigation bytes with a format version.
     */
    public static class Snapshot {
        private final ByteBuffer buffer;
        private int version;

        public Snapshot(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    public Snapshot navigationState;
    public String tabGroupId;
    public int index = -1;
    public long lastShownTime;

    /**
     * Writes this state; a missing snapshot is written as zero bytes.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(index);
        out.writeLong(lastShownTime);
        // writeUTF fails with UTFDataFormatException when the encoded group id exceeds 65535
        // bytes.
        out.writeUTF(tabGroupId == null ? "" : tabGroupId);
        byte[] bytes = new byte[0];
        int version = 0;
        if (navigationState != null && navigationState.getBuffer() != null) {
            // A duplicate is read so the shared buffer's position is left unmoved. rewind then
            // copies from 0 to the limit, whatever that position was.
            ByteBuffer buffer = navigationState.getBuffer().duplicate();
            buffer.rewind();
            bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            version = navigationState.getVersion();
        }
        out.writeInt(version);
        // Example: version 2, 3 snapshot bytes and group "g" give 4+8+3+4+4+3 = 26 bytes in total.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static TabState readFrom(DataInputStream in) throws IOException {
        TabState state = new TabState();
        state.index = in.readInt();
        state.lastShownTime = in.readLong();
        String group = in.readUTF();
        state.tabGroupId = group.isEmpty() ? null : group;
        int version = in.readInt();
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        // A zero length still yields a Snapshot over an empty array, so a tab saved without a
        // snapshot reads back with a non-null one.
        state.navigationState = new Snapshot(ByteBuffer.wrap(bytes));
        state.navigationState.setVersion(version);
        return state;
    }
}
