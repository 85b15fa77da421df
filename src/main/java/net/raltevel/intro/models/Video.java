package net.raltevel.intro.models;

import net.raltevel.intro.utility.MappingUtility;

/**
 * A help video: its title and the address it is played from.
 */
public class Video extends AbstractModel {

    @Override
    public String getLabel() {
        return MappingUtility.getValue(mData, "label", "");
    }

    @Override
    public void setLabel(String label) {
        mData.put("label", label);
    }

    public String getUrl() {
        return MappingUtility.getValue(mData, "url", "");
    }

    public void setUrl(String url) {
        mData.put("url", url);
    }
}
