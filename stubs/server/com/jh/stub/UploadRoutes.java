package com.jh.stub;

import java.util.Base64;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the file server (FileServerAddress) of com.jh.common.upload.UpLoadService:
 * UploadFile takes a file in pieces, body FileUploadDTO {FileDTO: {StartPosition, FileSize, IsClient,
 * FileDataFromPhone (Base64), UploadFileName}}; the first piece starts a file, later ones come with
 * ?fileUrl=&lt;the reference replied before&gt;; each reply is the file's reference as a JSON string.
 * GetFile?fileURL=&lt;reference&gt; answers the stored bytes. Files are kept in data "upload" under "files"
 * (reference -> {Name, Size, Data (Base64 of what has come)}).
 */
public class UploadRoutes {

	public static void register(final StubServer s) {
		s.route("UploadFile", new StubServer.Route() {
			public String answer(StubServer.Request req) {
				JsonObject piece = JsonParser.parseString(req.body).getAsJsonObject().getAsJsonObject("FileDTO");
				String ref = req.query.get("fileUrl");
				JsonObject file;
				if (ref == null) {
					ref = "files/" + UUID.randomUUID() + "/" + piece.get("UploadFileName").getAsString();
					file = new JsonObject();
					file.addProperty("Name", piece.get("UploadFileName").getAsString());
					file.addProperty("Data", "");
					files(s).add(ref, file);
				} else {
					file = files(s).getAsJsonObject(ref);
					if (file == null) {
						return "";
					}
				}
				byte[] old = Base64.getDecoder().decode(file.get("Data").getAsString());
				byte[] add = Base64.getDecoder().decode(piece.get("FileDataFromPhone").getAsString());
				int start = (int) piece.get("StartPosition").getAsLong();
				if (start > old.length) {
					return "";
				}
				byte[] all = new byte[start + add.length];
				System.arraycopy(old, 0, all, 0, start);
				System.arraycopy(add, 0, all, start, add.length);
				file.addProperty("Data", Base64.getEncoder().encodeToString(all));
				file.addProperty("Size", piece.get("FileSize").getAsLong());
				return "\"" + ref + "\"";
			}
		});
		s.route("GetFile", new StubServer.Route() {
			public String answer(StubServer.Request req) throws Exception {
				JsonObject file = files(s).getAsJsonObject(req.query.get("fileURL"));
				if (file == null) {
					return "";
				}
				// 每个字符一个字节
				return new String(Base64.getDecoder().decode(file.get("Data").getAsString()), "ISO-8859-1");
			}
		});
	}

	static JsonObject files(StubServer s) {
		JsonObject files = s.data("upload").getAsJsonObject("files");
		if (files == null) {
			files = new JsonObject();
			s.data("upload").add("files", files);
		}
		return files;
	}
}
