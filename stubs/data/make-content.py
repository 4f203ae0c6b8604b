#!/usr/bin/env python3
"""Makes the app's bundled data and the stand-in server's files from the sample content below.

Outputs (committed as data; run again after changing the content):
  src/main/res/raw/content            password zip that ExtractLocalZip unpacks into the app folder:
                                      beltenex_allergies_101.db, legalcombined.html, <dctm_id>.html
  src/main/res/drawable-nodpi/a101_*  the category images the 101 database names (one solid shape each)
  src/main/assets/                    allergy.db, about.html, AllergySymptoms.xml, citystatemapping.xml,
                                      StateProvinceAbbreviations.plist, fonts/*.ttf
  stubs/server/data/articles.csv      article list for the stand-in server's search page and article pages
  stubs/server/data/pages/            <dctm_id>.html, each article's page, served at its url's path
  stubs/server/data/files/            content-2.zip (update with one more article), legal-14.zip,
                                      sponsor.png, served by the stand-in server

Needs: python3 (sqlite3, zlib), the zip command, fonts-roboto-unhinted, fonts-lato, fonts-roboto-slab;
fontTools (python3-fonttools) to cut the fonts down to Latin characters, else they are copied whole.
"""
import csv
import os
import shutil
import sqlite3
import struct
import subprocess
import sys
import tempfile
import zlib

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), "..", ".."))
MAIN = os.path.join(ROOT, "src", "main")
SERVER_DATA = os.path.join(ROOT, "stubs", "server", "data")

BUNDLED_ZIP_PASSWORD = "WE3M0HE41TH"   # the literal in ExtractLocalZip
UPDATE_ZIP_PASSWORD = "<ZIP_PASSWORD>"  # the literal in DownloadUpdateTask
BUNDLED_CONTENT_VERSION = 1             # WASplashActivity saves contentVersion "1" after extraction
UPDATE_CONTENT_VERSION = 2
LEGAL_VERSION = 14                      # WASplashActivity saves legalVersion "14" after extraction
FIXED_TIME = 1704067200                 # file times inside the zips (2024-01-01)

SITE = "https://www.beltenex.com/allergies/"

# allergy_type, name, sort_order, color (hex without '#'), slug
ALLERGIES = [
    (14, "Allergy Basics", 1, "3F7FBF", "basics"),
    (15, "Treatment & Relief", 2, "2E8B57", "treatment"),
    (1, "Outdoor Allergies", 3, "6B8E23", "outdoor"),
    (2, "Pollen Allergies", 4, "DAA520", "pollen"),
    (3, "Mold Allergy", 5, "708090", "mold"),
    (5, "Indoor Allergies", 6, "8B7D6B", "indoor"),
    (6, "Tree Pollen", 7, "228B22", "tree"),
    (7, "Grass Pollen", 8, "7CB342", "grass"),
    (8, "Weed Pollen", 9, "C0A030", "weed"),
    (9, "Food Allergies", 10, "E07B39", "food"),
    (10, "Skin Allergies", 11, "D46A8C", "skin"),
    (11, "Drug Allergies", 12, "7E57C2", "drug"),
    (12, "Insect Allergies", 13, "A0522D", "insect"),
    (13, "Latex Allergy", 14, "5C8DB8", "latex"),
]
SLUG = {a[0]: a[4] for a in ALLERGIES}

# dctm_id, allergy_type, category, subcategory, asset_type, title, summary, paragraphs, content version
ARTICLES = [
    ("091e9c5e80000001", 14, "Understanding Allergies", "", "Article", "What Is an Allergy?",
     "An allergy is the immune system reacting to something that is usually harmless.",
     ["An allergy happens when the immune system treats a harmless substance, such as pollen or pet dander, as a threat and makes antibodies against it.",
      "The next time you meet that substance, the antibodies signal cells to release histamine and other chemicals, which cause sneezing, itching, a runny nose or watery eyes.",
      "Allergies often run in families, but the things you react to can differ from those of your parents."], 1),
    ("091e9c5e80000002", 14, "Understanding Allergies", "", "Slideshow", "Common Allergy Triggers",
     "Pollen, mold, dust mites, pet dander, foods and insect stings top the list.",
     ["Outdoor triggers include tree, grass and weed pollen and mold spores.",
      "Indoor triggers include dust mites, pet dander, cockroaches and indoor mold.",
      "Some people also react to foods, medicines, latex or insect stings."], 1),
    ("091e9c5e80000003", 14, "Understanding Allergies", "Testing", "Article", "How Allergy Tests Work",
     "Skin prick and blood tests show which allergens your body reacts to.",
     ["In a skin prick test, tiny amounts of common allergens are placed on the skin; a raised bump after 15 minutes shows a reaction.",
      "A blood test measures the antibodies your body makes against specific allergens.",
      "Your doctor reads the results together with your symptoms and history."], 1),
    ("091e9c5e80000004", 14, "Understanding Allergies", "Testing", "Quiz", "Quiz: Allergy or Cold?",
     "Test what you know about the difference between allergies and colds.",
     ["Colds usually last a week to ten days; allergies last as long as you are exposed.",
      "Fever and body aches point to a cold; itchy eyes point to allergies."], 1),
    ("091e9c5e80000005", 15, "Medicines", "", "Article", "Antihistamines: What They Do",
     "Antihistamines block histamine and ease sneezing, itching and a runny nose.",
     ["Antihistamines work best when taken before symptoms start, for example before a high pollen day.",
      "Newer antihistamines cause less drowsiness than older ones.",
      "Ask a pharmacist which one suits you, especially if you take other medicines."], 1),
    ("091e9c5e80000006", 15, "Medicines", "", "Article", "Nasal Steroid Sprays",
     "Steroid sprays reduce swelling in the nose and work best with daily use.",
     ["Nasal steroid sprays calm the inflammation that causes congestion.",
      "They can take several days to reach full effect, so start them early in the season.",
      "Aim the spray away from the middle of the nose."], 1),
    ("091e9c5e80000007", 15, "Home Care", "", "Tip", "Rinse Your Nose",
     "A saline rinse washes pollen out of the nose.",
     ["Use distilled or boiled and cooled water for nasal rinses.",
      "Rinse after spending time outdoors on high pollen days."], 1),
    ("091e9c5e80000008", 15, "Home Care", "", "Video", "Video: Using a Nasal Rinse",
     "Step by step: how to use a saline rinse bottle.",
     ["Mix the saline packet with clean water, lean over the sink and rinse one side at a time."], 1),
    ("091e9c5e80000009", 1, "Outdoor Triggers", "", "Article", "Outdoor Allergies Through the Seasons",
     "Trees pollinate in spring, grasses in summer and weeds in late summer and fall.",
     ["Tree pollen is highest in early spring, grass pollen in late spring and summer, and ragweed in late summer and fall.",
      "Mold spores rise after rain and in damp, warm weather.",
      "Checking the daily forecast helps you plan time outdoors."], 1),
    ("091e9c5e80000010", 1, "Outdoor Triggers", "", "Tip", "Plan Outdoor Time",
     "Pollen counts are often highest in the morning.",
     ["Exercise outdoors later in the day when pollen counts drop.",
      "Keep car windows closed on high pollen days."], 1),
    ("091e9c5e80000011", 2, "Pollen Basics", "", "Article", "What Is Pollen?",
     "Pollen is a fine powder that plants release to reproduce.",
     ["Wind carries light pollen from trees, grasses and weeds for miles.",
      "Bright flowers usually have heavier pollen carried by insects, which causes fewer allergies.",
      "Dry, windy days spread the most pollen."], 1),
    ("091e9c5e80000012", 2, "Pollen Basics", "", "Factoid", "Pollen Travels Far",
     "Ragweed pollen has been found hundreds of miles out at sea.",
     ["A single ragweed plant can release a billion pollen grains in a season."], 1),
    ("091e9c5e80000013", 3, "About Mold", "", "Article", "Mold Allergy Basics",
     "Mold spores float indoors and outdoors and peak in damp weather.",
     ["Outdoor mold grows on leaves, soil and rotting wood.",
      "Indoors, mold grows where it is damp: bathrooms, basements and under sinks.",
      "Keep indoor humidity below 50 percent to slow its growth."], 1),
    ("091e9c5e80000014", 3, "About Mold", "", "Tip", "Dry It Out",
     "Fix leaks and dry wet areas within two days to stop mold.",
     ["Run the bathroom fan during and after showers."], 1),
    ("091e9c5e80000015", 5, "Dust Mites", "", "Article", "Living With a Dust Mite Allergy",
     "Dust mites live in bedding, carpets and upholstery.",
     ["Wash bedding weekly in hot water.",
      "Use allergen-proof covers on pillows and mattresses.",
      "Vacuum with a HEPA filter and keep humidity low."], 1),
    ("091e9c5e80000016", 5, "Pets", "", "Article", "Pet Dander and Allergies",
     "The proteins in skin flakes, saliva and urine of pets cause reactions.",
     ["Keep pets out of the bedroom.",
      "Bathe and brush pets often, ideally by someone without allergies.",
      "A HEPA air cleaner can lower dander in the air."], 1),
    ("091e9c5e80000017", 6, "Tree Pollen", "", "Article", "Tree Pollen Season",
     "Oak, birch, maple and cedar are common spring triggers.",
     ["Tree pollen season can start as early as January in the South.",
      "Birch pollen can cross-react with apples and other fruits, causing an itchy mouth."], 1),
    ("091e9c5e80000018", 7, "Grass Pollen", "", "Article", "Grass Pollen Allergy",
     "Timothy, Bermuda and ryegrass release pollen in late spring and summer.",
     ["Keep grass cut short, and let someone else mow if you can.",
      "Change clothes and shower after yard work."], 1),
    ("091e9c5e80000019", 8, "Weed Pollen", "", "Article", "Ragweed and Other Weeds",
     "Ragweed is the top late-summer trigger across much of the country.",
     ["Ragweed season usually peaks in early September.",
      "Sagebrush, pigweed and lamb's quarters also cause weed pollen allergies."], 1),
    ("091e9c5e80000020", 9, "Food Allergy Basics", "", "Article", "Common Food Allergies",
     "Milk, eggs, peanuts, tree nuts, fish, shellfish, wheat and soy cause most reactions.",
     ["Food allergy symptoms range from hives to a severe reaction called anaphylaxis.",
      "Read ingredient labels every time, since recipes change.",
      "People at risk of severe reactions should carry epinephrine."], 1),
    ("091e9c5e80000021", 10, "Skin Reactions", "", "Article", "Hives and Contact Dermatitis",
     "Hives are raised, itchy welts; contact dermatitis is a rash where skin touched a trigger.",
     ["Common contact triggers include nickel, fragrances and poison ivy.",
      "Cool compresses and anti-itch creams can ease the itch."], 1),
    ("091e9c5e80000022", 11, "Drug Reactions", "", "Article", "Allergic Reactions to Medicines",
     "Penicillin and related antibiotics are the most common drug allergy.",
     ["Tell every doctor and pharmacist about drug allergies.",
      "Not every side effect is an allergy; your doctor can help tell them apart."], 1),
    ("091e9c5e80000023", 12, "Stings and Bites", "", "Article", "Insect Sting Allergy",
     "Bee, wasp, hornet and fire ant stings can cause serious reactions.",
     ["Swelling at the sting site is common; swelling of the face or trouble breathing needs emergency care.",
      "Allergy shots can lower the risk of severe reactions to stings."], 1),
    ("091e9c5e80000024", 13, "Latex", "", "Article", "Latex Allergy",
     "Latex in gloves, balloons and some medical supplies can cause reactions.",
     ["Tell health care workers about a latex allergy before any procedure.",
      "Some people with latex allergy also react to bananas, avocados or kiwis."], 1),
    ("091e9c5e80000025", 15, "Medicines", "Allergy Shots", "Article", "Allergy Shots (Immunotherapy)",
     "Regular shots of small allergen doses can train the immune system over time.",
     ["Treatment usually lasts three to five years.",
      "Many people keep the benefit after the shots stop."], 1),
    ("091e9c5e80000027", 5, "Dust Mites", "", "Tip", "Wash Bedding Weekly",
     "Hot water, at least 130 degrees F, kills dust mites in sheets and pillowcases.",
     ["Dry bedding on a hot setting too, and keep stuffed toys off the bed."], 1),
    ("091e9c5e80000028", 6, "Tree Pollen", "", "Tip", "Watch the Spring Wind",
     "Dry, windy spring days carry the most tree pollen.",
     ["Keep windows closed and use air conditioning on those days."], 1),
    ("091e9c5e80000029", 7, "Grass Pollen", "", "Tip", "Mow Smart",
     "Cut grass releases pollen and mold into the air.",
     ["Wear a mask when you mow, or ask someone without allergies to do it."], 1),
    ("091e9c5e80000030", 8, "Weed Pollen", "", "Factoid", "Ragweed Peaks in September",
     "Ragweed pollen usually peaks in early to mid September.",
     ["Start your allergy medicine a couple of weeks before the season begins."], 1),
    ("091e9c5e80000026", 2, "Pollen Basics", "", "Article", "Reading the Pollen Forecast",
     "The forecast rates tree, grass, weed and mold levels from low to very high.",
     ["Levels come from counts of pollen grains in a cubic meter of air over a day.",
      "Use the forecast to decide when to take medicine and when to stay indoors."], 2),
]

# title, description, dctm_id, type
FEED = [
    ("What Is an Allergy?", "How the immune system reacts to harmless things like pollen.", "091e9c5e80000001", "article"),
    ("Outdoor Allergies Through the Seasons", "Trees, grasses and weeds take turns through the year.", "091e9c5e80000009", "article"),
    ("Living With a Dust Mite Allergy", "Simple changes in the bedroom that help.", "091e9c5e80000015", "article"),
    ("Antihistamines: What They Do", "When to take them and what to expect.", "091e9c5e80000005", "article"),
    ("Mold Allergy Basics", "Where mold grows and how to keep it down.", "091e9c5e80000013", "article"),
    ("Rinse Your Nose", "A saline rinse washes pollen out of the nose.", "091e9c5e80000007", "tips"),
    ("Plan Outdoor Time", "Pollen counts are often highest in the morning.", "091e9c5e80000010", "tips"),
    ("Dry It Out", "Fix leaks and dry wet areas within two days to stop mold.", "091e9c5e80000014", "tips"),
]

# tip_feed (same columns as feed; no code reads it): title, text, dctm_id
TIPS = [
    ("Wash Bedding Weekly", "Hot water kills dust mites in sheets and pillowcases.", "091e9c5e80000027"),
    ("Watch the Spring Wind", "Dry, windy spring days carry the most tree pollen.", "091e9c5e80000028"),
    ("Mow Smart", "Cut grass releases pollen and mold into the air.", "091e9c5e80000029"),
    ("Ragweed Peaks in September", "Start your medicine before the season begins.", "091e9c5e80000030"),
]

SYMPTOMS = ["Sneezing", "Runny Nose", "Stuffy Nose", "Itchy Eyes", "Watery Eyes", "Itchy Throat",
            "Cough", "Wheezing", "Headache", "Fatigue", "Sinus Pressure", "Skin Rash"]

STATES = [("ALABAMA", "AL"), ("ALASKA", "AK"), ("ARIZONA", "AZ"), ("ARKANSAS", "AR"), ("CALIFORNIA", "CA"),
          ("COLORADO", "CO"), ("CONNECTICUT", "CT"), ("DELAWARE", "DE"), ("DISTRICT OF COLUMBIA", "DC"),
          ("FLORIDA", "FL"), ("GEORGIA", "GA"), ("HAWAII", "HI"), ("IDAHO", "ID"), ("ILLINOIS", "IL"),
          ("INDIANA", "IN"), ("IOWA", "IA"), ("KANSAS", "KS"), ("KENTUCKY", "KY"), ("LOUISIANA", "LA"),
          ("MAINE", "ME"), ("MARYLAND", "MD"), ("MASSACHUSETTS", "MA"), ("MICHIGAN", "MI"), ("MINNESOTA", "MN"),
          ("MISSISSIPPI", "MS"), ("MISSOURI", "MO"), ("MONTANA", "MT"), ("NEBRASKA", "NE"), ("NEVADA", "NV"),
          ("NEW HAMPSHIRE", "NH"), ("NEW JERSEY", "NJ"), ("NEW MEXICO", "NM"), ("NEW YORK", "NY"),
          ("NORTH CAROLINA", "NC"), ("NORTH DAKOTA", "ND"), ("OHIO", "OH"), ("OKLAHOMA", "OK"), ("OREGON", "OR"),
          ("PENNSYLVANIA", "PA"), ("RHODE ISLAND", "RI"), ("SOUTH CAROLINA", "SC"), ("SOUTH DAKOTA", "SD"),
          ("TENNESSEE", "TN"), ("TEXAS", "TX"), ("UTAH", "UT"), ("VERMONT", "VT"), ("VIRGINIA", "VA"),
          ("WASHINGTON", "WA"), ("WEST VIRGINIA", "WV"), ("WISCONSIN", "WI"), ("WYOMING", "WY"),
          ("PUERTO RICO", "PR"), ("GUAM", "GU"), ("AMERICAN SAMOA", "AS"), ("VIRGIN ISLANDS", "VI"),
          ("ALBERTA", "AB"), ("BRITISH COLUMBIA", "BC"), ("MANITOBA", "MB"), ("NEW BRUNSWICK", "NB"),
          ("NEWFOUNDLAND AND LABRADOR", "NL"), ("NOVA SCOTIA", "NS"), ("ONTARIO", "ON"),
          ("PRINCE EDWARD ISLAND", "PE"), ("QUEBEC", "QC"), ("SASKATCHEWAN", "SK"),
          ("NORTHWEST TERRITORIES", "NT"), ("NUNAVUT", "NU"), ("YUKON", "YT")]

CITIES = [("New York", "NY"), ("Atlanta", "GA"), ("Seattle", "WA"), ("Chicago", "IL"), ("San Francisco", "CA"),
          ("Dallas", "TX"), ("Denver", "CO"), ("Portland", "OR"), ("Boston", "MA"), ("Miami", "FL"),
          ("Toronto", "ON")]

# Intake allergy tree of allergy.db: id, parent, type, watchable, subtitle
INTAKE = [
    ("1", "0", "Outdoor", "1", "Pollen and mold outside"),
    ("2", "1", "Outdoor", "1", "Trees, grasses and weeds"),
    ("6", "2", "Outdoor", "1", "Oak, birch, maple, cedar"),
    ("7", "2", "Outdoor", "1", "Timothy, Bermuda, rye"),
    ("8", "2", "Outdoor", "1", "Ragweed, sagebrush"),
    ("3", "1", "Outdoor", "1", "Outdoor and indoor mold"),
    ("5", "0", "Indoor", "1", "Dust mites and pets"),
    ("9", "0", "Other", "0", "Milk, eggs, nuts, shellfish"),
    ("10", "0", "Other", "0", "Hives, contact rashes"),
    ("11", "0", "Other", "0", "Penicillin and other medicines"),
    ("12", "0", "Other", "0", "Bees, wasps, fire ants"),
    ("13", "0", "Other", "0", "Gloves, balloons"),
    ("4", "0", "Other", "0", "Not sure yet"),
]

FONTS = {
    "Lato-Bold.ttf": "/usr/share/fonts/truetype/lato/Lato-Bold.ttf",
    "Lato-Italic.ttf": "/usr/share/fonts/truetype/lato/Lato-Italic.ttf",
    "Lato-Light.ttf": "/usr/share/fonts/truetype/lato/Lato-Light.ttf",
    "Lato-Regular.ttf": "/usr/share/fonts/truetype/lato/Lato-Regular.ttf",
    "Roboto-Bold.ttf": "/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Bold.ttf",
    "Roboto-Light.ttf": "/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Light.ttf",
    "Roboto-Medium.ttf": "/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Medium.ttf",
    "Roboto-Regular.ttf": "/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Regular.ttf",
    "RobotoSlab-Regular.ttf": "/usr/share/fonts/opentype/roboto/slab/RobotoSlab-Regular.otf",
}


def esc(s):
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace('"', "&quot;")


def slugify(title):
    return "".join(c if c.isalnum() else "-" for c in title.lower()).strip("-").replace("--", "-")


def article_url(a):
    return SITE + SLUG[a[1]] + "/" + slugify(a[5])


def page(title, body_html):
    return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            "<title>%s</title><style>body{font-family:sans-serif;margin:16px;color:#222;line-height:1.5}"
            "h1{font-size:1.4em;color:#1f5f9f}</style></head>\n<body>\n<h1>%s</h1>\n%s</body></html>\n"
            % (esc(title), esc(title), body_html))


def article_html(a):
    body = "<p><b>%s</b></p>\n" % esc(a[6]) + "".join("<p>%s</p>\n" % esc(p) for p in a[7])
    body += "<p><small>This content is general information and not medical advice.</small></p>\n"
    return page(a[5], body)


LEGAL_HTML = page("Terms of Use and Privacy Notice", "".join("<p>%s</p>\n" % esc(p) for p in [
    "Legal notice version %d." % LEGAL_VERSION,
    "This app gives general information about allergies and allergy forecasts. It does not give medical "
    "advice, diagnosis or treatment. Always ask your doctor about a medical condition.",
    "Forecasts are estimates and can be wrong. Do not rely on them for decisions about your health.",
    "The app stores the places, allergies and symptoms you enter on this device. If you choose to sign up "
    "for the newsletter, your e-mail address is sent to us for that purpose only.",
    "By tapping Agree you accept these terms and this privacy notice.",
]))

ABOUT_HTML = page("About the Allergy App", "".join("<p>%s</p>\n" % esc(p) for p in [
    "The Allergy app shows daily tree, grass, weed, mold and dust levels for the places you choose, "
    "with a three-day forecast and alerts when a level passes your threshold.",
    "Track your symptoms, treatments and how you feel each day, look back at your history and e-mail "
    "a summary to your doctor.",
    "The Allergy 101 library explains allergy triggers and treatments.",
    "Forecast data is for information only and is not medical advice.",
]))


def content_copy(a):
    """Tip text in the form the dashboard splits: "<tip text></b><br><tip subtext>"."""
    return "<b>%s</b><br>%s" % (a[5], a[6])


def make_101_db(path, version):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE allergy_master (
  allergy_type INTEGER PRIMARY KEY, allergy_name TEXT, image_file_name TEXT, icon_file_name TEXT,
  color_code TEXT, sort_order INTEGER);
CREATE TABLE remote_library_content (
  asset_title TEXT, asset_type TEXT, dctm_id TEXT, url TEXT, metrics_id TEXT, topic_id TEXT,
  secondary_topic_id TEXT, relevance_code TEXT, section TEXT, subsection TEXT, allergy_type INTEGER,
  category TEXT, subcategory TEXT, metadata TEXT, banner_image_name TEXT, content_copy TEXT,
  article_shown INTEGER DEFAULT 0);
CREATE TABLE feed (
  id INTEGER PRIMARY KEY, title TEXT, articleDesc TEXT, dctmid TEXT, url TEXT, imageUrl TEXT, type TEXT);
CREATE TABLE tip_feed (
  id INTEGER PRIMARY KEY, title TEXT, articleDesc TEXT, dctmid TEXT, url TEXT, imageUrl TEXT, type TEXT);
""")
    for t, name, order, color, slug in ALLERGIES:
        db.execute("INSERT INTO allergy_master VALUES (?,?,?,?,?,?)",
                   (t, name, "a101_" + slug, "a101-" + slug, color, order))
    by_id = {}
    for a in ARTICLES:
        if a[8] > version:
            continue
        by_id[a[0]] = a
        topic = a[0][-4:]
        db.execute("INSERT INTO remote_library_content (asset_title, asset_type, dctm_id, url, metrics_id, topic_id,"
                   " secondary_topic_id, relevance_code, section, subsection, allergy_type, category, subcategory,"
                   " metadata, banner_image_name, content_copy, article_shown) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)",
                   (a[5], a[4], a[0], article_url(a), "allergy-app-" + topic, topic, "", "ra" + topic,
                    SLUG[a[1]], slugify(a[2]), a[1], "" if a[4] in ("Tip", "Factoid") else a[2], a[3],
                    " ".join([a[6]] + a[7]).lower(), "a101_" + SLUG[a[1]],
                    content_copy(a) if a[4] in ("Tip", "Factoid") else None))
    n = 0
    for title, desc, dctm, kind in FEED:
        if dctm not in by_id:
            continue
        n += 1
        db.execute("INSERT INTO feed VALUES (?,?,?,?,?,?,?)",
                   (n, title, desc, dctm, article_url(by_id[dctm]), "a101_" + SLUG[by_id[dctm][1]], kind))
    n = 0
    for text, sub, dctm in TIPS:
        if dctm not in by_id:
            continue
        n += 1
        db.execute("INSERT INTO tip_feed VALUES (?,?,?,?,?,?,?)",
                   (n, text, sub, dctm, article_url(by_id[dctm]), "", "tips"))
    db.commit()
    db.execute("VACUUM")
    db.close()
    return by_id


def make_allergy_db(path):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE allergy (allergy_id TEXT PRIMARY KEY, parent_id TEXT, type TEXT, watchable TEXT, subtitle TEXT,
  displayOrder INTEGER);
""")
    for order, row in enumerate(INTAKE):
        db.execute("INSERT INTO allergy VALUES (?,?,?,?,?,?)", row + (order + 1,))
    db.commit()
    db.execute("VACUUM")
    db.close()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def zip_dir(src_dir, out, password):
    """zip -P of every file in src_dir, stored without folders, with fixed file times."""
    names = sorted(os.listdir(src_dir))
    for n in names:
        os.utime(os.path.join(src_dir, n), (FIXED_TIME, FIXED_TIME))
    tmp = src_dir.rstrip("/") + ".zip"
    if os.path.exists(tmp):
        os.remove(tmp)
    subprocess.run(["zip", "-q", "-X", "-9", "-P", password, tmp] + names, cwd=src_dir, check=True)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    shutil.move(tmp, out)


def png(path, w, h, rgb, circle=False):
    """A plain PNG: one solid rectangle, or a solid circle on a transparent background."""
    rows = b""
    for y in range(h):
        row = b"\x00"
        for x in range(w):
            inside = not circle or (x - w / 2 + 0.5) ** 2 + (y - h / 2 + 0.5) ** 2 <= (min(w, h) / 2) ** 2
            row += bytes(rgb) + (b"\xff" if inside else b"\x00")
        rows += row

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def copy_font(src, dst):
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    unicodes = "U+0020-007E,U+00A0-00FF,U+2013-2014,U+2018-201D,U+2022,U+2026,U+20AC,U+2122"
    for py in (sys.executable, "/usr/bin/python3"):
        r = subprocess.run([py, "-m", "fontTools.subset", src, "--unicodes=" + unicodes,
                            "--layout-features=kern,liga", "--output-file=" + dst],
                           stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        if r.returncode == 0:
            return
    shutil.copyfile(src, dst)


def main():
    work = tempfile.mkdtemp(prefix="make-content-")
    try:
        # Bundled content zip: res/raw/content
        bundled = os.path.join(work, "bundled")
        os.makedirs(bundled)
        by_id = make_101_db(os.path.join(bundled, "beltenex_allergies_101.db"), BUNDLED_CONTENT_VERSION)
        for a in by_id.values():
            write(os.path.join(bundled, a[0] + ".html"), article_html(a))
        write(os.path.join(bundled, "legalcombined.html"), LEGAL_HTML)
        zip_dir(bundled, os.path.join(MAIN, "res", "raw", "content"), BUNDLED_ZIP_PASSWORD)

        # Server files: the content update, the legal zip and the sponsor image
        files = os.path.join(SERVER_DATA, "files")
        os.makedirs(files, exist_ok=True)
        for old in os.listdir(files):
            os.remove(os.path.join(files, old))
        update = os.path.join(work, "update")
        os.makedirs(update)
        all_articles = make_101_db(os.path.join(update, "beltenex_allergies_101.db"), UPDATE_CONTENT_VERSION)
        for a in all_articles.values():
            if a[8] > BUNDLED_CONTENT_VERSION:
                write(os.path.join(update, a[0] + ".html"), article_html(a))
        zip_dir(update, os.path.join(files, "content-%d.zip" % UPDATE_CONTENT_VERSION), UPDATE_ZIP_PASSWORD)
        legal = os.path.join(work, "legal")
        write(os.path.join(legal, "legalcombined.html"), LEGAL_HTML)
        zip_dir(legal, os.path.join(files, "legal-%d.zip" % LEGAL_VERSION), UPDATE_ZIP_PASSWORD)
        png(os.path.join(files, "sponsor.png"), 120, 40, (0x3f, 0x7f, 0xbf))

        with open(os.path.join(SERVER_DATA, "articles.csv"), "w", newline="", encoding="utf-8") as f:
            f.write("# Articles of the 101 library (content version %d), for the stand-in search page.\n"
                    % UPDATE_CONTENT_VERSION)
            w = csv.writer(f, lineterminator="\n")
            w.writerow(["dctm_id", "title", "asset_type", "allergy_type", "category", "url"])
            for a in ARTICLES:
                w.writerow([a[0], a[5].replace(",", " "), a[4], a[1], a[2], article_url(a)])
        for a in ARTICLES:
            write(os.path.join(SERVER_DATA, "pages", a[0] + ".html"), article_html(a))

        # Category images named by allergy_master (image_file_name, and icon_file_name with '-' as '_')
        drawables = os.path.join(MAIN, "res", "drawable-nodpi")
        for old in os.listdir(drawables) if os.path.isdir(drawables) else []:
            if old.startswith("a101_"):
                os.remove(os.path.join(drawables, old))
        for t, name, order, color, slug in ALLERGIES:
            rgb = tuple(int(color[k:k + 2], 16) for k in (0, 2, 4))
            png(os.path.join(drawables, "a101_" + slug + ".png"), 48, 48, rgb, circle=True)

        # Assets
        assets = os.path.join(MAIN, "assets")
        make_allergy_db(os.path.join(assets, "allergy.db"))
        write(os.path.join(assets, "about.html"), ABOUT_HTML)
        write(os.path.join(assets, "AllergySymptoms.xml"),
              '<?xml version="1.0" encoding="utf-8"?>\n<symptoms>\n'
              + "".join('    <symptom symptom_id="%d" name="%s" customStatus="false"/>\n' % (i + 1, esc(s))
                        for i, s in enumerate(SYMPTOMS))
              + "</symptoms>\n")
        write(os.path.join(assets, "citystatemapping.xml"),
              '<?xml version="1.0" encoding="utf-8"?>\n<cities>\n'
              + "".join('    <city name="%s" code="%s"/>\n' % (esc(c), s) for c, s in CITIES)
              + "</cities>\n")
        write(os.path.join(assets, "StateProvinceAbbreviations.plist"),
              '<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0">\n<dict>\n'
              + "".join("\t<key>%s</key>\n\t<string>%s</string>\n" % (esc(n), a) for n, a in STATES)
              + "</dict>\n</plist>\n")
        for name, src in FONTS.items():
            copy_font(src, os.path.join(assets, "fonts", name))
    finally:
        shutil.rmtree(work)


if __name__ == "__main__":
    main()
