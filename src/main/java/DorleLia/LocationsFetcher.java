package DorleLia;

import java.util.ArrayList;

/**
 * The plain request handler: it takes no part in configuring a request and keeps no results. Its
 * send makes one request and hands the whole answer, flattened into the context's output record,
 * to a listener.
 */
public class LocationsFetcher implements ResultHandler
{
    @Override
    public void configure(RequestContext context)
    {
    }

    @Override
    public void onResults(ArrayList<Record> results)
    {
    }

    @Override
    public String describe()
    {
        return "request";
    }

    public void send(RequestContext context, String method, String url, String body, RequestListener listener) throws QueryException
    {
        Record settings = context.newRecord();
        settings.set("url", url);
        settings.set("requesttype", method);
        settings.set("postdata", body);
        settings.set("apiversion", context.getProperty("apiversion"));
        StringUtils.setErrorPaths(settings, new String[]{"/json/errors/*/detail"}, new String[]{"/json/errors/*/code"});
        Record answer = context.execute(this, settings)[0];
        context.advance();
        for (String name : answer.getKeys()) {
            for (int i = 0; i < answer.getCount(name); i++) {
                context.getOutput().add(name, answer.getAt(name, i));
            }
        }
        listener.handleResponse(context);
    }
}
