/*
 * Fetches a single conversation by id, placed in the URL path, with no request body; reply
 * handling comes from BaseConversationTask.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

public class GetOneConversationTask extends BaseConversationTask
{
    private long mConversationId;
    public GetOneConversationTask(TaskCallback taskCallback, long convId)
    {
        super(taskCallback, null);
        mConversationId = convId;
    }

    @Override
    protected String getUrl()
    {
        return "https://im.chat-api.example/conversation/" + mConversationId;
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }
}
