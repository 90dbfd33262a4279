package com.mobile.calleridname.free.objects;

/**
 * One blocked number with the name it was blocked under. Two entries are equal when their numbers
 * are, whatever the names, so a probe holding only the number finds a stored entry.
 */
public class BlockData {
    String name;
    String blockNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlockData) || blockNumber == null) {
            return false;
        }
        return blockNumber.equals(((BlockData) o).getBlockNumber());
    }

    @Override
    public int hashCode() {
        return blockNumber == null ? 0 : blockNumber.hashCode();
    }
}
