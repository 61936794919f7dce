package org.sytenia.robot.impl;

/**
 * StringDeviceImpl은 문자열 데이터를 입력받거나 출력하는 디바이스를 구현한다.
 *
 */
abstract class StringDeviceImpl extends DeviceImpl {

    /** The shared object for data synchronization */
    final Object dataLock;

    /** The data store */
    String[] data;

    /**
     * StringDeviceImpl 객체를 생성한다.
     *
     * @param parent
     *          The parent object
     * @param id
     *          The ID of the device
     * @param name
     *          The name of the device
     * @param dataSize
     *          - &gt;=0: initial data size<br/>
     *          - &lt;0: no data array is created; it grows on demand
     * @param initialValue
     *          The initial data value (or value[])<br/>
     *          - String: one value for all elements<br/>
     *          - String[]: different values<br/>
     *          - null: no initial value<br/>
     *          This value will be copied to data array.
     * @param dataLock
     *          The shared object for data synchronization
     * @param fireLock
     *          The shared object for event firing callback
     */
    StringDeviceImpl(SyteniaImpl parent, int id, String name, int dataSize,
                     Object initialValue, Object dataLock, Object fireLock) {
        super(parent, id, name, dataSize, initialValue, fireLock);
        this.dataLock = dataLock;

        // A negative dataSize leaves data null. The put methods then grow it on demand; a
        // non-negative size stays fixed for the device's life.
        if (dataSize < 0) return;
        data = new String[dataSize];
        fillInitialValue(data, 0, dataSize);
    }

    /**
     * Fills data[start, end) from initialValue. A String fills every slot. A String[] is copied by
     * index, and slots past its length get "". For example, {"a","b"} with start 0 and end 4 gives
     * {"a","b","",""}. Any other initialValue, including null, leaves the slots untouched.
     */
    void fillInitialValue(String[] data, int start, int end) {
        if (initialValue instanceof String) {
            String v = (String)initialValue;
            for (int i=start; i<end; i++)
                data[i] = v;
        }
        else if (initialValue instanceof String[]) {
            String[] v = (String[])initialValue;
            // Capping at both end and v.length keeps the copy inside v and inside the range.
            int len = Math.min(end, v.length);
            if (start >= len) {
                for (int i=start; i<end; i++)
                    data[i] = "";
            }
            else {
                for (int i=start; i<len; i++)
                    data[i] = v[i];
                for (int i=len; i<end; i++)
                    data[i] = "";
            }
        }
    }

    public int getDataType() {
        return 6;
    }

    @Override
    String[] getData() {
        return data;
    }

    @Override
    boolean putData(Object data) {
        if (data instanceof String[])
            return putString((String[])data);
        if (data instanceof String)
            return putString((String)data);
        return false;
    }

    @Override
    public String readString() {
        synchronized (dataLock) {
            // The field is read once under the lock because the put methods may replace the array.
            String[] thisData = data;
            if (thisData == null || thisData.length <= 0)
                return "";

            return thisData[0];
        }
    }

    @Override
    public String readString(int index) {
        if (index < 0) return "";
        synchronized (dataLock) {
            String[] thisData = data;
            if (thisData == null || index >= thisData.length)
                return "";

            return thisData[index];
        }
    }

    @Override
    public int readString(String[] data) {
        if (data == null) return 0;
        int dataLen = data.length;
        if (dataLen <= 0) return 0;

        int len = 0;
        synchronized (dataLock) {
            String[] thisData = this.data;
            if (thisData == null) return 0;

            // At most the shorter length is copied. The return value is the count actually copied.
            len = Math.min(thisData.length, dataLen);
            for (int i=0; i<len; i++) {
                data[i] = thisData[i];
            }
            return len;
        }
    }

    @Override
    boolean putString(String data) {
        synchronized (dataLock) {
            String[] thisData = this.data;
            if (thisData == null || thisData.length <= 0) {
                // A fixed-size device with an empty array rejects the write. Only a growable one
                // creates a one-element array.
                if (dataSize >= 0) return false;
                thisData = this.data = new String[1];
            }

            thisData[0] = data;

            // event firing
            fire();
            return true;
        }
    }

    @Override
    boolean putString(int index, String data) {
        if (index < 0) return false;
        synchronized (dataLock) {
            String[] thisData = this.data;
            if (thisData == null) {
                if (dataSize >= 0) return false;
                // Grows to index + 1 slots and fills those before index from initialValue. Slot
                // index is written below. For example, index 3 gives 4 slots, with 0 to 2 filled.
                thisData = this.data = new String[index + 1];
                fillInitialValue(thisData, 0, index);
            }
            else if (index >= thisData.length) {
                if (dataSize >= 0) return false;
                // Old values are kept and the gap [len, index) gets initial values. For example,
                // len 2 and index 5 fill slots 2 to 4.
                String[] newData = new String[index + 1];
                int len = thisData.length;
                for (int i=0; i<len; i++)
                    newData[i] = thisData[i];
                fillInitialValue(newData, len, index);
                this.data = newData;
                thisData = newData;
            }

            thisData[index] = data;

            // event firing
            fire();
            return true;
        }
    }

    @Override
    boolean putString(String[] data) {
        if (data == null) return false;
        int dataLen = data.length;
        if (dataLen <= 0) return false;

        synchronized (dataLock) {
            String[] thisData = this.data;
            // A growable device resizes to exactly the incoming length and drops old contents. A
            // fixed device keeps its size and copies only the overlapping prefix.
            if (dataSize < 0 && (thisData == null || thisData.length != dataLen)) {
                thisData = this.data = new String[dataLen];
            }
            if (thisData == null) return false;
            int thisLen = thisData.length;
            if (thisLen <= 0) return false;

            int len = Math.min(thisLen, dataLen);
            for (int i=0; i<len; i++) {
                thisData[i] = data[i];
            }

            // event firing
            fire();
            return true;
        }
    }
}
