package me.welretor.api.impl.json.parsers;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.Response;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

/**
 * Simple JSON implementation of a Parser
 */
public abstract class BaseJsonParser<T> extends BaseParser implements IResponseParser<T>
{
	/**
	 * The reader uses the platform default charset and is not closed here, so the caller still
	 * owns the stream.
	 */
	protected Response<T> parseJSON(InputStream data, Type instance)
	{
		return gson.fromJson(new InputStreamReader(data), instance);
	}

	/**
	 * Same as parseJSON but decodes with gsonV2, for v2 payloads.
	 */
	protected Response<T> parseJSONv2(InputStream data, Type instance)
	{
		return gsonV2.fromJson(new InputStreamReader(data), instance);
	}
	
	/**
	 * Parse JSON returned as an array but return the first object
	 * 
	 * @param data
	 * @param instance
	 * @return
	 * @throws ResponseException
	 */
	protected Response<T> parseJSONFirst(InputStream data, Type instance) throws ResponseException
	{
		return parseJSONFirst(data,instance,gson);
	}

	
	/**
	 * Parse JSON returned as an array but return the first object
	 * 
	 * @param data
	 * @param instance
	 * @return
	 * @throws ResponseException
	 */
	protected Response<T> parseJSONFirstV2(InputStream data, Type instance) throws ResponseException
	{
		return parseJSONFirst(data,instance,gsonV2);
	}

	
	/**
	 * Parse JSON returned as an array but return the first object
	 * 
	 * @param data
	 * @param instance
	 * @param gson
	 * @return
	 * @throws ResponseException
	 */
	protected Response<T> parseJSONFirst(InputStream data, Type instance,Gson gson) throws ResponseException
	{
		// instance must describe a Response whose value is a list of T. The cast is unchecked, so
		// a wrong Type fails only later, when the value is used.
		Response<List<T>> jsonResponse = (Response<List<T>>) gson.fromJson(new InputStreamReader(data), instance);
		
		Response<T> response = new Response<T>();
		
		response.setSuccess(jsonResponse.isSuccess());
		response.setErrorCode(jsonResponse.getErrorCode());
		response.setMessage(jsonResponse.getMessage());
		response.setConfirmation(jsonResponse.getConfirmation());
		
		// Status fields are always copied. The value is taken only on success, and only the first
		// element is kept. A null or empty list leaves the value null.
		if(jsonResponse.isSuccess())
		{
			List<T> list = jsonResponse.getValue();
			if(list != null && list.size() > 0)
			{
				response.setValue(jsonResponse.getValue().get(0));
			}
		}
		
		return response;
	}

}
