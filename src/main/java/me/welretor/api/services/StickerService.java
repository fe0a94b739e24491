/*
 * Fetches a user's stickers from "users/{id}/stickers". The reply is typed as a list, and
 * createFirstParser reduces it to a single StickersLists value.
 */
package me.welretor.api.services;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.StickersLists;

public class StickerService extends BaseService {

	private static final String STICKERS_URL = "users/%s/stickers";

	public StickersLists getStickersByUserId(String userId) throws ResponseException {
		Response<StickersLists> response = doGet(createFirstParser(new TypeToken<Response<List<StickersLists>>>() {}.getType()),
				createApiV2Url(STICKERS_URL, userId));
		return response.getValue();
	}
}
