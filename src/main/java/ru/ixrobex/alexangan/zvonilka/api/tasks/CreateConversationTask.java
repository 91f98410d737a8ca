/*
 * Creates a chat conversation with a given title; request building and reply handling come from
 * BaseConversationTask, and errors never raise the general alert.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

public class CreateConversationTask extends BaseConversationTask
{
    public CreateConversationTask(TaskCallback taskCallback, CreateConversationParams params)
    {
        super(taskCallback, params);
    }

    @Override
    protected String getUrl()
    {
        return "https://im.chat-api.example/conversation/create";
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }

    /**
     * Request object holding only the title, in a private field with no getter.
     */
    public static class CreateConversationParams
    {
        public CreateConversationParams(String title)
        {
            this.title = title;
        }
        private String title;
    }
}
