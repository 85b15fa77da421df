/*
 * Holds its label in a plain field, outside the mapped data the other models use.
 */
package net.raltevel.intro.models;

public class StringWrapper extends AbstractModel
{
    private String mText;

    @Override
    public void setLabel( String label )
    {
        mText = label;
    }

    @Override
    public String getLabel()
    {
        return mText;
    }
}
