package net.raltevel.intro.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a model with a selection flag, both held in public fields. Label and guid calls are passed
 * to the model and give null, or do nothing, when no model is set.
 */
public class IsSelectedWrapper<T extends AbstractModel> extends AbstractModel {
    public boolean isSelected = false;
    public T model;
    @Override
    public String getLabel() {
        return model != null ? model.getLabel() : null;
    }

    @Override
    public void setLabel(String label) {
        if(model != null)
            model.setLabel(label);
    }

    public String getGuid() {
        return model != null ? model.getGuid() : null;
    }

    public void setGuid(String guid) {
        if (model != null)
            model.setGuid(guid);
    }

    public IsSelectedWrapper(boolean isSelected, T model) {
        super();
        this.isSelected = isSelected;
        this.model = model;
    }

    public IsSelectedWrapper(Parcel parcel) {
        // Only the inherited backing map is read back; isSelected and model are not in the Parcel,
        // so an unparcelled wrapper has a null model and false selection.
        super(parcel);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public IsSelectedWrapper createFromParcel(Parcel source) {
            return new IsSelectedWrapper(source);
        }

        @Override
        public IsSelectedWrapper[] newArray(int size) {
            return new IsSelectedWrapper[size];
        }
    };


    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
