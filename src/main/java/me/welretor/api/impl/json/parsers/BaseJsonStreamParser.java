package me.welretor.api.impl.json.parsers;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import me.welretor.api.impl.base.Response;
import me.welretor.api.model.Confirmation;
import me.welretor.api.services.ResponseException;

/**
 * Streaming JSON parser for larger JSON responses
 */
public abstract class BaseJsonStreamParser<T> extends BaseJsonParser<T>
{

	/**
	 * Parse the contents of the "Value" array.
	 * 
	 * @return
	 * @throws ResponseException
	 */
	protected abstract T parseValueStream(JsonReader jsonReader, Object... params) throws ResponseException;

	/**
	 * Should the parse be stubbed
	 * 
	 * @return
	 */
	protected abstract boolean stubValues();

	
	/**
	 * Parse JSON
	 * 
	 * @param object
	 *            InputStream
	 * @param params
	 *            Any parameters that need to be passed from the response to the value parser or s response parser.
	 * @return ServiceResponse with parse Values
	 * @throws ResponseException
	 */
	protected Response<T> parseJsonStream(InputStream object, Object... params) throws ResponseException
	{
		Response<T> ret = new Response<T>();

		try
		{
			// Decodes explicitly as UTF-8, unlike the readers in BaseJsonParser.
			JsonReader jsonReader = new JsonReader(new InputStreamReader(object, "UTF-8"));

			jsonReader.beginObject();

			while (jsonReader.hasNext())
			{

				String name = jsonReader.nextName();
				// Field names match case-insensitively. Unrecognised fields, a null Message and a
				// null Value fall through to skipValue below.
				if (name.equalsIgnoreCase("IsSuccess"))
				{
					ret.setSuccess(jsonReader.nextBoolean());
				}
				else if (name.equalsIgnoreCase("Message") && jsonReader.peek() != JsonToken.NULL)
				{
					ret.setMessage(jsonReader.nextString());
				}
				else if (name.equalsIgnoreCase("ErrorCode"))
				{
					ret.setErrorCode(jsonReader.nextInt());
				}
				else if (name.equalsIgnoreCase("Confirmation")) {
					Type type = new TypeToken<Confirmation>() {}.getType();
					Confirmation confirmation = gsonV2.fromJson(jsonReader, type);
					ret.setConfirmation(confirmation);
				}
				else if (name.equalsIgnoreCase("Value") && jsonReader.peek() != JsonToken.NULL)
				{
					// Value must be a JSON array. parseValueStream has to stop before the closing
					// bracket, because endArray consumes it here.
					jsonReader.beginArray();
					T value = parseValueStream(jsonReader, params);
					// When stubbed, the value is still parsed so the stream stays aligned, but it
					// is dropped and only the stubbed flag is set.
					if (!stubValues())
					{
						ret.setValue(value);
					}
					else
					{
						ret.setStubbed(true);
					}
					jsonReader.endArray();
				}
				else
				{
					// Consumes the whole value so the next nextName() lands on a name.
					jsonReader.skipValue();
				}
			}
			jsonReader.close();

		}
		catch (UnsupportedEncodingException e)
		{
			
			// Both I/O failures become a ResponseException with the message only, and no error
			// code.
			throw new ResponseException(e.getMessage());
		}
		catch (IOException e)
		{
			
			throw new ResponseException(e.getMessage());
		}

		// Any response not marked successful is thrown as a ResponseException carrying the server
		// message and error code.
		if (ret != null && !ret.isSuccess())
		{
			throw new ResponseException(ret.getMessage(), ret.getErrorCode());
		}

		return ret;
	}
		
}
