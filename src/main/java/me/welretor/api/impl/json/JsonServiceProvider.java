/*
 * Supplies the concrete service objects for a ServiceProvider. The constructor hands the request
 * executor and service info to the superclass, and each overridden create method returns a new
 * instance of one service on every call. Only the admin service is a JSON-specific class. The rest
 * are the shared V2 and base service types, built with no arguments.
 */
package me.welretor.api.impl.json;

import me.welretor.api.RequestExecutor;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.AdminBaseService;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.model.v2.services.BoothV2Service;
import me.welretor.api.model.v2.services.ItemsV2Service;
import me.welretor.api.model.v2.services.ListV2Service;
import me.welretor.api.model.v2.services.MetadataTagsV2Service;
import me.welretor.api.model.v2.services.NotificationService;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.model.v2.services.UserV2Service;
import me.welretor.api.model.v2.services.UtilitiesService;
import me.welretor.api.services.StickerService;

public class JsonServiceProvider extends ServiceProvider
{
	public JsonServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo)
	{
		// Passes both collaborators straight to the superclass; this class keeps no fields of its
		// own.
		super(requestExecutor, serviceInfo);
	}

	
	@Override
	protected AdminBaseService createAdminService()
	{
		// Returns the JSON variant of the admin service, typed as AdminBaseService.
		return new AdminJsonService();
	}


	@Override
	protected SurveysV2Service createSurveyService()
	{
		// Each call builds a new object, so two calls never share a survey service.
		return new SurveysV2Service();
	}


	@Override
	protected LeadBaseService createLeadBaseService() {
		return new LeadBaseService();
	}

	@Override
	protected AdminV2Service createAdminV2Service() {
		return new AdminV2Service();
	}

	@Override
	protected MetadataTagsV2Service createSocialV2Service() {
		// The social service slot is filled by a MetadataTagsV2Service.
		return new MetadataTagsV2Service();
	}


	@Override
	protected UserV2Service createUserV2Service() {
		return new UserV2Service();
	}

	@Override
	protected ItemsV2Service createItemsV2Service() {
		return new ItemsV2Service();
	}

	@Override
	protected ListV2Service createListV2Service() {
		return new ListV2Service();
	}

	@Override
	protected UtilitiesService createUtilitiesService() {
		return new UtilitiesService();
	}

	@Override
	protected StickerService createStickerService() {
		return new StickerService();
	}

    @Override
    protected NotificationService createNotificationService() {
        return new NotificationService();
    }

    @Override
    protected BoothV2Service createBoothV2Service() {
        return new BoothV2Service();
    }
}
