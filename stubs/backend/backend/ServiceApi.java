// Stand-in backend: the service tab's banners, functions and partners.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ServiceApi {

	static void register() {
		// served in store order; the app sorts them by showPosition
		Backend.endpoint("Server/GetAllServerBanner", request -> all(request, "serverBanners", "serverBanner"));
		Backend.endpoint("Server/GetServerFunction", request -> all(request, "serverFunctions", "serverFunction"));
		Backend.endpoint("Server/GetAllServerPartner", request -> all(request, "serverPartners", "serverPartner"));
	}

	private static JsonObject all(Request request, String table, String key) throws Backend.Fail {
		request.user();
		JsonArray rows = new JsonArray();
		Backend.store.table(table).forEach(rows::add);
		return Backend.ok(key, rows);
	}
}
