package com.beltenex.standin;

import com.beltenex.standin.StandInServer.Request;
import com.beltenex.standin.StandInServer.Response;

import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the local stand-in server (see StandInServer): the update descriptor (the ver.txt XML
 * that VerXmlParser reads), the content and legal zips and the sponsor image it names, the web
 * search page that the article search links to, the article pages at their urls' paths, and the
 * paged content id listing.
 * The zips and the image are the files in data/files; the versions are taken from their names.
 * The article pages are data/pages/<dctm_id>.html, found through the urls of articles.csv.
 */
final class ContentRoutes {

    private static final int PAGE_SIZE = 5;

    private final StandInServer server;
    private final List<String[]> articles;

    ContentRoutes(StandInServer server) throws IOException {
        this.server = server;
        this.articles = StandInServer.csv(server.data("articles.csv"));
    }

    Response handle(Request r) throws IOException {
        String p = r.lowerPath;
        if (p.endsWith("/ver.txt")) {
            return verInfo(r);
        }
        String[] zip = StandInServer.match("/((legal|content)-\\d+\\.zip)$", p);
        if (zip != null) {
            return file(zip[0], "application/zip");
        }
        if (p.endsWith("/sponsor.png")) {
            return file("sponsor.png", "image/png");
        }
        if (p.endsWith("/mobile-search/default.htm")) {
            return searchPage(r.q("query"));
        }
        if (p.startsWith("/allergies/")) {
            return articlePage(r.path);
        }
        return contentIds(r.q("cursorMark"));
    }

    /** The page of the article whose url has this path (the query is not part of it), else 404. */
    private Response articlePage(String path) throws IOException {
        for (String[] a : articles) {
            Path page = server.data("pages").resolve(a[0] + ".html");
            if (URI.create(a[5]).getPath().equals(path) && Files.isRegularFile(page)) {
                return new Response(200, "text/html; charset=utf-8", Files.readAllBytes(page));
            }
        }
        return Response.notFound(path);
    }

    /** Highest N among the files named prefix-N.zip, or -1 when there is none. */
    private int highestVersion(String prefix) throws IOException {
        int best = -1;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(server.file(""), prefix + "-*.zip")) {
            for (Path f : files) {
                String n = f.getFileName().toString();
                best = Math.max(best, Integer.parseInt(n.substring(prefix.length() + 1, n.length() - 4)));
            }
        }
        return best;
    }

    private Response verInfo(Request r) throws IOException {
        // Files are named relative to the folder the descriptor was asked from.
        String folder = r.base + r.path.substring(0, r.path.lastIndexOf('/') + 1);
        int content = highestVersion("content");
        int legal = highestVersion("legal");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<verinfo>\n");
        x.append("  <update>\n")
                .append("    <ver>").append(server.setting("update.version")).append("</ver>\n")
                .append("    <minAppVersion>").append(server.setting("update.minAppVersion")).append("</minAppVersion>\n")
                .append("    <updateText>").append(StandInServer.xmlEscape(server.setting("update.text"))).append("</updateText>\n")
                .append("    <mandatoryUpdateText>").append(StandInServer.xmlEscape(server.setting("update.mandatoryText")))
                .append("</mandatoryUpdateText>\n  </update>\n");
        if (content >= 0) {
            x.append("  <content>\n    <ver>").append(content).append("</ver>\n    <url>").append(folder)
                    .append("content-").append(content).append(".zip</url>\n  </content>\n");
        }
        if (legal >= 0) {
            x.append("  <legal>\n    <ver>").append(legal).append("</ver>\n    <type>")
                    .append(server.setting("legal.type")).append("</type>\n  </legal>\n");
        }
        boolean sponsor = "1".equals(server.setting("sponsor.show")) && Files.isRegularFile(server.file("sponsor.png"));
        x.append("  <sponsor>\n    <show_sponsor>").append(sponsor ? "1" : "0").append("</show_sponsor>\n");
        if (sponsor) {
            x.append("    <url>").append(folder).append("sponsor.png</url>\n");
        }
        x.append("    <description>").append(StandInServer.xmlEscape(server.setting("sponsor.description")))
                .append("</description>\n  </sponsor>\n");
        x.append("  <inmarket>\n    <dataVer>0</dataVer>\n    <minBuildNo>0</minBuildNo>\n    <activate>0</activate>\n")
                .append("    <messages></messages>\n  </inmarket>\n</verinfo>\n");
        return Response.text(200, "text/xml; charset=utf-8", x.toString());
    }

    private Response file(String name, String type) throws IOException {
        Path f = server.file(name);
        if (!Files.isRegularFile(f)) {
            return Response.notFound(name);
        }
        return new Response(200, type, Files.readAllBytes(f));
    }

    /** articles.csv columns: dctm_id, title, asset_type, allergy_type, category, url. */
    private Response searchPage(String query) {
        String q = query.replace("''", "'").trim().toLowerCase(Locale.US);
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Search: ")
                .append(StandInServer.xmlEscape(query)).append("</title></head><body>\n<h1>Results for \"")
                .append(StandInServer.xmlEscape(query)).append("\"</h1>\n<ul>\n");
        int found = 0;
        for (String[] a : articles) {
            if (!q.isEmpty() && (a[1].toLowerCase(Locale.US).contains(q) || a[4].toLowerCase(Locale.US).contains(q))) {
                h.append("<li><a href=\"").append(StandInServer.xmlEscape(a[5])).append("\">")
                        .append(StandInServer.xmlEscape(a[1])).append("</a> <small>")
                        .append(StandInServer.xmlEscape(a[2])).append("</small></li>\n");
                found++;
            }
        }
        h.append("</ul>\n<p>").append(found).append(found == 1 ? " result" : " results").append("</p>\n</body></html>\n");
        return Response.text(200, "text/html; charset=utf-8", h.toString());
    }

    /** Pages through the article ids; "*" asks for the first page, "cN" for the page at offset N. */
    private Response contentIds(String cursorMark) {
        int offset = 0;
        if (cursorMark.startsWith("c")) {
            offset = Integer.parseInt(cursorMark.substring(1));
        } else if (!"*".equals(cursorMark)) {
            throw new IllegalArgumentException("cursorMark must be * or a returned mark");
        }
        List<Object> cms = new ArrayList<>();
        for (int k = offset; k < Math.min(articles.size(), offset + PAGE_SIZE); k++) {
            cms.add(Json.obj("id", articles.get(k)[0], "title", articles.get(k)[1]));
        }
        String next = "c" + (offset + cms.size());
        return Response.json(200, Json.obj("data", Json.obj("nextCursorMark", next, "numFound", articles.size(), "cms", cms)));
    }
}
