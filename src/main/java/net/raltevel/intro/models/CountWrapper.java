/*
 * Pairs a wrapped model with a count kept in a field, not in the backing map. Label and guid calls
 * are passed to the wrapped model, and getQuery prefixes the guid by model type.
 */
package net.raltevel.intro.models;

public class CountWrapper <T extends AbstractModel> extends AbstractModel {
    private int mCount;
    private T mModel;

    @Override
    public String getLabel() {
        return mModel.getLabel();
    }

    @Override
    public void setLabel(String label) {
        mModel.setLabel(label);
    }

    public T getModel() {
        return mModel;
    }

    public void setModel(T model) {
        mModel = model;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getGuid() {
        // Delegates, so the inherited toMap exports the wrapped model's id.
        return mModel.getGuid();
    }
    public void setGuid(String guid) {
        mModel.setGuid(guid);
    }

    public String getQuery() {
        String guid = getGuid();
        if(mModel instanceof Organization || mModel instanceof Trigger) {
            // Example: a Title with guid "7" gives "title_id:7"; Organization and Trigger both get
            // the "company_id:" prefix, and other types get the bare guid.
            guid = "company_id:" + guid;
        }
        else if(mModel instanceof Title) {
            guid = "title_id:" + guid;
        }
        else if(mModel instanceof Location) {
            guid = "location_id:" + guid;
        }
        return guid;
    }

    public Class getWrappedClass() {
        return mModel.getClass();
    }

    public CountWrapper(T m, int c) {
        mModel = m;
        mCount = c;
    }

    public CountWrapper(T m) {
        mModel = m;
        mCount = 0;

        // Any other model type keeps a count of 0.
        if(mModel instanceof Organization) {
            mCount = ((Organization)mModel).getCount();
        }
        else if(mModel instanceof Title) {
            mCount = ((Title)mModel).getContactCount();
        }
        else if(mModel instanceof Location) {
            mCount = ((Location)mModel).getContactCount();
        }
        else if(mModel instanceof Trigger) {
            mCount = ((Trigger)mModel).getMatches();
        }
    }
}
