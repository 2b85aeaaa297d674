/*
 * Holds the endpoint strings as interface fields, which are implicitly public static final. Most
 * are built by joining a base address from AddressConfig with a service path. Those lookups run
 * once, when the interface is first initialized, so a later change in AddressConfig is not
 * reflected here. The news endpoints join URL_BASE, while the start image and online-count
 * endpoints join their own bases.
 */
package com.jh.news.com.utils;

import com.jh.common.app.application.AddressConfig;

public interface HttpUtil {
	/**
	 * A plain literal that needs no config lookup, so it is a compile-time constant that javac
	 * copies into every caller.
	 */
	String URL_NEWS_SHARE = "http://shorturl.example/Pelmedor.JAP.ShortUrl.SV.ShortUrlManageSV.svc/GenShortUrl";
	/**
	 * Base for all news endpoints. The paths below start with "/", so they are joined to it
	 * directly.
	 */
	String URL_BASE = AddressConfig.getInstance().getAddress("NewsAddress");
	/**
	 * Read from a separate "Advertisement" key, so ads can be served from another host than the
	 * news endpoints.
	 */
	String URL_BASE_AD =AddressConfig.getInstance().getAddress("Advertisement");
	/**
	 * Each endpoint here is URL_BASE plus a path. If the lookup returned null, Java concatenation
	 * would give a string starting with "null" rather than throwing.
	 */
	String FIRSTSUBSCRIPT = URL_BASE+"/Pelmedor.AMP.News.SV.STNewsSV.svc/INewsStageTwo/FirstSubscript";
	/**
	 * The same string as URL_BASE, so image paths resolve against the news host.
	 */
	String URL_IMAGE_BASE = URL_BASE;
	String URL_QUERY_APPUSER_INFO = URL_BASE+"/Pelmedor.AMP.News.SV.UserQuerySV.svc/IUserQuery/QueryAppUserInfo";
	String URL_GET_COLLECT_STATE = URL_BASE+"/Pelmedor.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/QueryFavorite";
	String URL_QUERY_USER_INFO_BY_ID = URL_BASE+"/Pelmedor.AMP.News.SV.UserQuerySV.svc/IUserQuery/QueryUserById";
	String URL_QUERY_SINGLENEWS_INFO_BY_ID = URL_BASE+"/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/QueryNewsById";
	String URL_UPDATE_USER_INFO = URL_BASE+"/Pelmedor.AMP.News.SV.UserManagerSV.svc/IUserManager/UpdateUserInfo";
	String URL_QUERY_PARTS = URL_BASE+"/Pelmedor.AMP.News.SV.PartQuerySV.svc/IPartQuery/QueryParts";//获取第一栏目接口
	/**
	 * Unlike the first-level query, this path sits directly under AppNews2SV with no interface
	 * segment.
	 */
	String URL_QUERY_PARTS_TWO = URL_BASE+"/Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryPartsTwo";//获取二级栏目栏目接口
	String URL_QUERY_ALL_PAPERS = URL_BASE+"/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryAllPaperInfos";
	String URL_PROVINCE_CITY = URL_BASE+"/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryDemonstratePapers";//查询所有有关联文化报的省市
	String URL_SUBSCRIPTE_PAPER = URL_BASE+"/Pelmedor.AMP.News.SV.PaperManagerSV.svc/IPaperManager/SubscriptionPaper";
	String URL_MANAGE_PAPER_ORDER = URL_BASE+"/Pelmedor.AMP.News.SV.PaperManagerSV.svc/IPaperManager/OrderPapers";
	String URL_QUERY_PAPER_BY_CITY = URL_BASE+"/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryPaperByCity";
	String URL_QUERY_PAPER_BY_KEY = URL_BASE+"/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/SearchPapers";
	String URL_SEARCH_NEWS = URL_BASE+"/Pelmedor.AMP.News.SV.NewsQuerySV.svc/INewsQuery/SearchNewsInfos";
	String URL_SEARCH_NEWS_SPECIL = URL_BASE+"/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/SearchNewsInfos";
	String URL_QUERY_NEWS = URL_BASE+"/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/AppParts";
	/**
	 * Two sync endpoints exist: this one goes through IAppNews on AppNewsSV, and the next goes
	 * straight to AppNews2SV.
	 */
	String URL_QUERYMODIFY_NEWS = URL_BASE+"/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/GetSyncData";
	String URL_SYNC_NEWS = URL_BASE+"/Pelmedor.AMP.News.SV.AppNews2SV.svc/GetSyncData";
	String URL_QUERY_HOT_SPOT_NEWS = URL_BASE+"/Pelmedor.AMP.News.SV.NewsQuerySV.svc/INewsQuery/GetHotspotNews";
	String URL_MANAGE_ADD_TO_FAVOURITE = URL_BASE+"/Pelmedor.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/AddAppFavorite";
	String URL_MANAGE_PRAISE = URL_BASE+"/Pelmedor.AMP.News.SV.NewsManagerSV.svc/INewsManager/UpdateNewsPraises";
	String URL_QUERY_MY_FAVOURITES = URL_BASE+"/Pelmedor.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/GetAppFavorites";
	String URL_MANAGE_REMOVE_FAVOURITE = URL_BASE+"/Pelmedor.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/RemoveAppFavorite";
	String URL_QUERY_NEWS_COMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryNewsComments";
	String URL_QUERY_NEWS_COMMENTS_NEW = URL_BASE+"/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppNewsComments";
	String URL_QUERY_NEWS_REPLY = URL_BASE+"/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppNewsReplyComments";
	String URL_QUERY_MYCOMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppUserCommentsExReplay";
	String URL_SYNC_MYCOMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.AppNews2SV.svc/GetCommentSyncData";
	String URL_QUERY_MY_COMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryUserComments";
	String URL_QUERY_REPLYMY_COMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppReplyUserComments";
	String URL_QUERY_MYAPP_COMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppUserComments";
	String URL_MANAGE_POST_COMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/SendComment";
	String URL_MANAGE_POST_USER_PHOTO = URL_BASE+"/Pelmedor.AMP.News.SV.UserManagerSV.svc/IUserManager/SetUserPhotoBase64";
	String URL_MANAGE_DELETE_COMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/DeleteComment";
	String URL_MANAGE_CLEAR_COMMENTS = URL_BASE+"/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/DeleteAllComments";
	/**
	 * This ends in "?id=", so a caller appends the news id as is: id 42 gives
	 * ".../Newsbrowse/GetNews?id=42".
	 */
	String URL_NEWS_BROWSER = URL_BASE+"/Newsbrowse/GetNews?id=";
	String URL_NEWS_APPLY_COMPANY_INFO = URL_BASE+"/Pelmedor.AMP.News.SV.EnterpriseManagerSV.svc/Enterprise/ApplyPapaer";
	
	/**
	 * The path has no leading "/", so the result is only well formed if getAPPAddress() ends with
	 * a separator.
	 */
	String GetAppPackFaceStartImg = AddressConfig.getInstance().getAPPAddress()+"Pelmedor.AMP.App.BP.AppManagerBP.svc/GetAppPackFaceStartImg";
	
	/**
	 * This has no leading "/" either, so it depends on the "DSSAddress" value ending with a
	 * separator.
	 */
	String QUERY_ONLINE_NUMBER = AddressConfig.getInstance().getAddress("DSSAddress")+ "pelmedor.amp.dss.sv.dsssv.svc/getonlinenumber";
	/**
	 * The send, delete, delete-all and query revelation endpoints all sit on AppNews2SV with no
	 * interface segment.
	 */
	String SEND_REVELATIONS = URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/SendRevelations";
	String DELETE_REVELATIONS = URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/DeleteRevelations";
	String DELETE_ALL_REVELATIONS = URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/DeleteAllRevelations";
	String QUERY_REVELATIONS = URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryRevelations";
	/**
	 * 30*1000 is a constant expression, so javac copies the value into callers, and changing it
	 * means recompiling them.
	 */
	int POST_PHOTO_READ_TIME = 30*1000;// 设置读取上传图片超时时间
	//根据新闻栏目Id，父间栏目的id 获取所对应的子栏目关键字
	String GET_AUTO_CONTENT_BY_APPID = URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/GetAutoContentByAppId";
}
