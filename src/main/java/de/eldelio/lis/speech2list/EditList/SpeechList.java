/*
 * Holds a speech list's name, fixed at construction, and an id that stays null until setListId is
 * called.
 */
package de.eldelio.lis.speech2list.EditList;

public class SpeechList
{
    private String listName;
    private Long listId;

    public SpeechList(String listName)
    {
        this.listName = listName;
    }

    public String getListName()
    {
        return listName;
    }

    public void setListId(Long listId)
    {
        this.listId = listId;
    }
}
