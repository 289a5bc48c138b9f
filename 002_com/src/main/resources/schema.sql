-- Web application: PostgreSQL schema and seed rows

-- Sequences
CREATE SEQUENCE userprofiles_id_seq;
CREATE SEQUENCE classes_id_seq;
CREATE SEQUENCE assignment_id_seq;
CREATE SEQUENCE assignment_class_id_seq;
CREATE SEQUENCE assignment_question_group_id_seq;
CREATE SEQUENCE assignment_question_group_map_id_seq;
CREATE SEQUENCE question_id_seq;
CREATE SEQUENCE question_group_id_seq;
CREATE SEQUENCE testrecord_id_seq;
CREATE SEQUENCE answersheetitem_id_seq;
CREATE SEQUENCE answersheetitemgrade_id_seq;
CREATE SEQUENCE externalassignment_id_seq;
CREATE SEQUENCE externaltestrecord_id_seq;
CREATE SEQUENCE snapshotgroupexternalmap_id_seq;
CREATE SEQUENCE student_assignment_permissions_id_seq;
CREATE SEQUENCE roleprivileges_id_seq;
CREATE SEQUENCE usage_id_seq;
CREATE SEQUENCE lti_field_mapping_id_seq;
CREATE SEQUENCE lti_role_mapping_id_seq;

-- System
CREATE TABLE system_properties (
    key varchar(255) PRIMARY KEY,
    value text,
    groupname varchar(255)
);

CREATE TABLE roleprivileges (
    id integer PRIMARY KEY DEFAULT nextval('roleprivileges_id_seq'),
    role varchar(255) NOT NULL UNIQUE,
    roletype smallint NOT NULL DEFAULT 2,
    extend_class_privileges boolean NOT NULL DEFAULT false,
    view_user boolean NOT NULL DEFAULT false,
    edit_user boolean NOT NULL DEFAULT false,
    create_user boolean NOT NULL DEFAULT false,
    delete_user boolean NOT NULL DEFAULT false,
    view_class boolean NOT NULL DEFAULT false,
    edit_class boolean NOT NULL DEFAULT false,
    create_class boolean NOT NULL DEFAULT false,
    delete_class boolean NOT NULL DEFAULT false,
    view_role boolean NOT NULL DEFAULT false,
    edit_role boolean NOT NULL DEFAULT false,
    create_role boolean NOT NULL DEFAULT false,
    delete_role boolean NOT NULL DEFAULT false,
    view_system_status boolean NOT NULL DEFAULT false,
    view_system_settings boolean NOT NULL DEFAULT false,
    edit_system_settings boolean NOT NULL DEFAULT false,
    view_user_fields boolean NOT NULL DEFAULT false,
    edit_user_fields boolean NOT NULL DEFAULT false,
    view_active_users boolean NOT NULL DEFAULT false,
    edit_active_users boolean NOT NULL DEFAULT false,
    view_log_utility boolean NOT NULL DEFAULT false,
    view_usage boolean NOT NULL DEFAULT false,
    edit_lti boolean NOT NULL DEFAULT false
);
ALTER SEQUENCE roleprivileges_id_seq OWNED BY roleprivileges.id;

CREATE TABLE usage (
    id integer PRIMARY KEY DEFAULT nextval('usage_id_seq'),
    begindate timestamp,
    enddate timestamp,
    restart boolean NOT NULL DEFAULT false,
    activeusers integer NOT NULL DEFAULT 0
);
ALTER SEQUENCE usage_id_seq OWNED BY usage.id;

-- Users and classes
CREATE TABLE user_profiles (
    id integer PRIMARY KEY DEFAULT nextval('userprofiles_id_seq'),
    uid varchar(255) NOT NULL UNIQUE,
    givenname varchar(255),
    sn varchar(255),
    userpassword varchar(255),
    email varchar(255),
    lastlogin timestamp,
    cn varchar(255),
    mi varchar(255),
    student_id varchar(255),
    challenge varchar(255),
    response varchar(255),
    disabled smallint DEFAULT 0,
    validated smallint DEFAULT 1,
    deleted smallint DEFAULT 0,
    created timestamp DEFAULT now(),
    author_uid uuid,
    sessionid varchar(255),
    sessionclassid integer
);
ALTER SEQUENCE userprofiles_id_seq OWNED BY user_profiles.id;
CREATE INDEX user_profiles_student_id_idx ON user_profiles (student_id);
CREATE INDEX user_profiles_email_idx ON user_profiles (email);

CREATE TABLE privileges (
    userid integer PRIMARY KEY,
    roleid integer,
    viewuser boolean NOT NULL DEFAULT false,
    modifyuser boolean NOT NULL DEFAULT false,
    insertuser boolean NOT NULL DEFAULT false,
    deleteuser boolean NOT NULL DEFAULT false,
    viewclass boolean NOT NULL DEFAULT false,
    modifyclass boolean NOT NULL DEFAULT false,
    insertclass boolean NOT NULL DEFAULT false,
    deleteclass boolean NOT NULL DEFAULT false
);

CREATE TABLE classes (
    cid integer PRIMARY KEY DEFAULT nextval('classes_id_seq'),
    name varchar(255),
    instructorid integer,
    deleted boolean DEFAULT false,
    featured boolean DEFAULT false,
    creationdate timestamp,
    parent integer,
    school varchar(255),
    descriptionurl varchar(1024),
    dirname varchar(255),
    visible boolean DEFAULT true,
    registrationlocked boolean DEFAULT false,
    courseid varchar(255),
    lastmodified timestamp,
    uid uuid,
    original_instance uuid
);
ALTER SEQUENCE classes_id_seq OWNED BY classes.cid;
CREATE INDEX classes_parent_idx ON classes (parent);

CREATE TABLE class_subject (
    cid integer NOT NULL,
    subjectid uuid NOT NULL,
    PRIMARY KEY (cid, subjectid)
);

CREATE TABLE user_classes (
    userid integer NOT NULL,
    classid integer NOT NULL,
    roleid smallint NOT NULL,
    dropped boolean NOT NULL DEFAULT false,
    externalrole varchar(255),
    PRIMARY KEY (userid, classid)
);
CREATE INDEX user_classes_classid_idx ON user_classes (classid);

-- Questions
CREATE TABLE question (
    id integer PRIMARY KEY DEFAULT nextval('question_id_seq'),
    name varchar(255),
    mode varchar(255),
    questiontext text,
    questionfields text,
    private boolean DEFAULT false,
    author integer,
    created timestamp,
    algorithm text,
    description text,
    hint text,
    comment text,
    info text,
    solution text,
    lastmodified timestamp,
    annotation text,
    modedescription varchar(255),
    tags text,
    deleted boolean DEFAULT false,
    latestrevision integer,
    uid varchar(255)
);
ALTER SEQUENCE question_id_seq OWNED BY question.id;
CREATE INDEX question_latestrevision_idx ON question (latestrevision);
CREATE INDEX question_uid_idx ON question (uid);

CREATE TABLE question_group (
    id integer PRIMARY KEY DEFAULT nextval('question_group_id_seq'),
    name varchar(255),
    creator integer,
    created timestamp,
    private boolean DEFAULT false,
    count integer DEFAULT 0,
    parent integer
);
ALTER SEQUENCE question_group_id_seq OWNED BY question_group.id;

CREATE TABLE question_group_map (
    questiongroupid integer NOT NULL,
    questionid integer NOT NULL,
    shadow boolean NOT NULL DEFAULT false,
    PRIMARY KEY (questiongroupid, questionid)
);
CREATE INDEX question_group_map_questionid_idx ON question_group_map (questionid);

CREATE TABLE author (
    uid uuid PRIMARY KEY,
    displayname varchar(255),
    instanceuid uuid,
    createdby uuid
);

-- Question bank (location, topic, question) of an imported question, and the question it became
CREATE TABLE converter (
    location varchar(1024) NOT NULL,
    topic integer NOT NULL,
    question integer NOT NULL,
    questionid integer,
    PRIMARY KEY (location, topic, question)
);

-- Assignments
CREATE TABLE assignment (
    id integer PRIMARY KEY DEFAULT nextval('assignment_id_seq'),
    classid integer,
    name varchar(255),
    weighting double precision DEFAULT 0,
    totalpoints double precision DEFAULT 0,
    lastmodified timestamp,
    uid varchar(255)
);
ALTER SEQUENCE assignment_id_seq OWNED BY assignment.id;
CREATE INDEX assignment_uid_idx ON assignment (uid);

CREATE TABLE assignment_class (
    id integer PRIMARY KEY DEFAULT nextval('assignment_class_id_seq'),
    classid integer,
    assignmentid integer,
    name varchar(255),
    order_id integer,
    totalpoints double precision DEFAULT 0,
    weighting double precision DEFAULT 0,
    lastmodified timestamp,
    parent integer
);
ALTER SEQUENCE assignment_class_id_seq OWNED BY assignment_class.id;
CREATE INDEX assignment_class_classid_idx ON assignment_class (classid);

CREATE TABLE assignment_advanced_policy (
    assignment_class_id integer NOT NULL,
    and_id integer NOT NULL,
    or_id integer NOT NULL,
    keyword integer,
    assignment_id integer,
    has boolean DEFAULT false,
    PRIMARY KEY (assignment_class_id, and_id, or_id)
);

CREATE TABLE student_assignment_permissions (
    id integer PRIMARY KEY DEFAULT nextval('student_assignment_permissions_id_seq'),
    userid integer,
    assignmentclassid integer
);
ALTER SEQUENCE student_assignment_permissions_id_seq OWNED BY student_assignment_permissions.id;
CREATE INDEX student_assignment_permissions_userid_idx ON student_assignment_permissions (userid);

CREATE TABLE assignment_question_group (
    id integer PRIMARY KEY DEFAULT nextval('assignment_question_group_id_seq'),
    assignmentid integer,
    name varchar(255),
    order_id integer,
    questionstopick integer DEFAULT 1,
    weighting integer DEFAULT 1
);
ALTER SEQUENCE assignment_question_group_id_seq OWNED BY assignment_question_group.id;
CREATE INDEX assignment_question_group_assignmentid_idx ON assignment_question_group (assignmentid);

CREATE TABLE assignment_question_group_map (
    id integer PRIMARY KEY DEFAULT nextval('assignment_question_group_map_id_seq'),
    groupid integer,
    questionid integer,
    order_id integer,
    annotation text,
    annotationposition integer DEFAULT 0
);
ALTER SEQUENCE assignment_question_group_map_id_seq OWNED BY assignment_question_group_map.id;
CREATE INDEX assignment_question_group_map_groupid_idx ON assignment_question_group_map (groupid);
CREATE INDEX assignment_question_group_map_questionid_idx ON assignment_question_group_map (questionid);

-- Test records and grades
CREATE TABLE testrecord (
    id integer PRIMARY KEY DEFAULT nextval('testrecord_id_seq'),
    assignmentid integer,
    userid integer,
    classid integer,
    active boolean DEFAULT true,
    duration bigint DEFAULT 0,
    fullygraded boolean DEFAULT false,
    ispassfail boolean DEFAULT false,
    edited timestamp,
    expiry timestamp,
    lastaction timestamp,
    start timestamp,
    score real DEFAULT 0,
    mode integer DEFAULT 0,
    proctor integer,
    gradeproperties bytea,
    remoteaddress varchar(255),
    lastquestionworked integer DEFAULT 0,
    gradetype integer DEFAULT 0,
    passingscore integer DEFAULT 0,
    externaldata text
);
ALTER SEQUENCE testrecord_id_seq OWNED BY testrecord.id;
CREATE INDEX testrecord_class_assignment_idx ON testrecord (classid, assignmentid);
CREATE INDEX testrecord_userid_idx ON testrecord (userid);

CREATE TABLE answersheetitem (
    id integer PRIMARY KEY DEFAULT nextval('answersheetitem_id_seq'),
    testrecordid integer,
    question integer,
    questiongroup integer,
    questionref integer,
    questionindex integer,
    grade double precision DEFAULT 0,
    weighting integer DEFAULT 1,
    questiontype varchar(255),
    searchableresponsestring text,
    serializedresponse text,
    serializedversion integer,
    comment text,
    qblocation varchar(1024),
    qbtopic integer,
    qbquestion integer
);
ALTER SEQUENCE answersheetitem_id_seq OWNED BY answersheetitem.id;
CREATE INDEX answersheetitem_testrecordid_idx ON answersheetitem (testrecordid);
CREATE INDEX answersheetitem_question_idx ON answersheetitem (question);

CREATE TABLE answersheetitem_grade (
    id integer PRIMARY KEY DEFAULT nextval('answersheetitemgrade_id_seq'),
    grade double precision,
    modified timestamp,
    "comment" text,
    userid integer,
    answersheetitemid integer
);
ALTER SEQUENCE answersheetitemgrade_id_seq OWNED BY answersheetitem_grade.id;
CREATE INDEX answersheetitem_grade_itemid_idx ON answersheetitem_grade (answersheetitemid);

CREATE TABLE external_assignment (
    id integer PRIMARY KEY DEFAULT nextval('externalassignment_id_seq'),
    classid integer,
    name varchar(255),
    weighting double precision DEFAULT 0,
    totalpoints real DEFAULT 0,
    lastmodified timestamp
);
ALTER SEQUENCE externalassignment_id_seq OWNED BY external_assignment.id;

CREATE TABLE external_testrecord (
    id integer PRIMARY KEY DEFAULT nextval('externaltestrecord_id_seq'),
    externalassignmentid integer,
    userid integer,
    addedby integer,
    classid integer,
    score real DEFAULT 0,
    passingscore real DEFAULT 0,
    "date" timestamp,
    "comment" text
);
ALTER SEQUENCE externaltestrecord_id_seq OWNED BY external_testrecord.id;

CREATE TABLE snapshot_group_external_map (
    id integer PRIMARY KEY DEFAULT nextval('snapshotgroupexternalmap_id_seq'),
    snapshotgroupid integer,
    externalassignmentid integer
);
ALTER SEQUENCE snapshotgroupexternalmap_id_seq OWNED BY snapshot_group_external_map.id;
CREATE INDEX snapshot_group_external_map_externalassignmentid_idx ON snapshot_group_external_map (externalassignmentid);

-- Views
CREATE VIEW view_avg_user_assignment_score AS
    SELECT t.userid, t.classid, t.assignmentid, avg(t.score) AS score
    FROM testrecord t
    WHERE t.active = false
    GROUP BY t.userid, t.classid, t.assignmentid;

CREATE VIEW view_max_user_assignment_score AS
    SELECT t.userid, t.classid, t.assignmentid, max(t.score)::double precision AS score
    FROM testrecord t
    WHERE t.active = false
    GROUP BY t.userid, t.classid, t.assignmentid;

-- LTI
CREATE TABLE lti_key_secret (
    consumer_key varchar(255) PRIMARY KEY,
    shared_secret varchar(255),
    tool_consumer_url varchar(1024),
    last_accessed timestamp
);

CREATE TABLE lti_class_mapping (
    course_guid varchar(255) PRIMARY KEY,
    class_id integer
);

CREATE TABLE lti_last_class_mapping (
    context_guid varchar(255) NOT NULL,
    user_login varchar(255) NOT NULL,
    class_id integer,
    PRIMARY KEY (context_guid, user_login)
);

CREATE TABLE lti_mapping (
    resource_guid varchar(255) PRIMARY KEY,
    class_id integer,
    assignment_id integer,
    class_home_launch boolean DEFAULT false,
    system_home_launch boolean DEFAULT false
);

CREATE TABLE lti_launch (
    consumer_key varchar(255) NOT NULL,
    course_id varchar(255) NOT NULL,
    resource_link_id varchar(255) NOT NULL,
    user_login varchar(255) NOT NULL,
    class_id integer NOT NULL,
    assignment_id integer NOT NULL,
    sourcedid text,
    result_url text,
    PRIMARY KEY (consumer_key, course_id, resource_link_id, user_login, class_id, assignment_id)
);

CREATE TABLE lti_field_mapping (
    id integer PRIMARY KEY DEFAULT nextval('lti_field_mapping_id_seq'),
    external_parameter varchar(255),
    user_profile_field varchar(255),
    priority integer DEFAULT 0
);
ALTER SEQUENCE lti_field_mapping_id_seq OWNED BY lti_field_mapping.id;

CREATE TABLE lti_role_mapping (
    id integer PRIMARY KEY DEFAULT nextval('lti_role_mapping_id_seq'),
    lms_role varchar(255) NOT NULL UNIQUE,
    mapleta_role_id integer NOT NULL
);
ALTER SEQUENCE lti_role_mapping_id_seq OWNED BY lti_role_mapping.id;

-- Seed: roles and their privileges
INSERT INTO roleprivileges (id, role, roletype, extend_class_privileges,
    view_user, edit_user, create_user, delete_user,
    view_class, edit_class, create_class, delete_class,
    view_role, edit_role, create_role, delete_role,
    view_system_status, view_system_settings, edit_system_settings,
    view_user_fields, edit_user_fields, view_active_users, edit_active_users,
    view_log_utility, view_usage, edit_lti) VALUES
    (0, 'UNSET', 2, false,
     false, false, false, false, false, false, false, false, false, false, false, false,
     false, false, false, false, false, false, false, false, false, false),
    (1, 'ADMINISTRATOR', 0, true,
     true, true, true, true, true, true, true, true, true, true, true, true,
     true, true, true, true, true, true, true, true, true, true),
    (2, 'INSTRUCTOR', 1, false,
     true, true, true, false, true, true, true, false, false, false, false, false,
     false, false, false, false, false, false, false, false, false, false),
    (3, 'PROCTOR', 1, false,
     true, false, false, false, true, false, false, false, false, false, false, false,
     false, false, false, false, false, false, false, false, false, false),
    (4, 'STUDENT', 2, false,
     false, false, false, false, true, false, false, false, false, false, false, false,
     false, false, false, false, false, false, false, false, false, false),
    (5, 'GUEST', 2, false,
     false, false, false, false, true, false, false, false, false, false, false, false,
     false, false, false, false, false, false, false, false, false, false);
ALTER SEQUENCE roleprivileges_id_seq RESTART WITH 6;

-- Seed: system properties
INSERT INTO system_properties (key, value, groupname) VALUES
    ('gatewayHomePath', '/tmp/mapleta-home', 'system'),
    ('ConvertedToDb', 'true', 'system'),
    ('timeZone', 'UTC', 'system'),
    ('schoolName', 'Online Testing', 'system'),
    ('testPersist', '30', 'system'),
    ('AuthenticationBean-LoginField', 'uid', 'system'),
    ('MAX_USERS', '1000', 'system'),
    ('ALLOW_ANONYMOUS_HOMEPAGE', 'true', 'system'),
    ('ANONYMOUS_ROLE', '5', 'system'),
    ('instanceUid', '6f1c2d3e-4a5b-4c6d-8e7f-90a1b2c3d4e5', 'system'),
    ('mailServers', 'localhost:3025', 'mail'),
    ('mailFromAddress', 'mapleta@localhost', 'mail');

-- Seed: LTI role mappings
INSERT INTO lti_role_mapping (lms_role, mapleta_role_id) VALUES
    ('Administrator', 1),
    ('urn:lti:instrole:ims/lis/Administrator', 1),
    ('urn:lti:sysrole:ims/lis/Administrator', 1),
    ('Instructor', 2),
    ('urn:lti:role:ims/lis/Instructor', 2),
    ('urn:lti:instrole:ims/lis/Instructor', 2),
    ('ContentDeveloper', 2),
    ('urn:lti:role:ims/lis/ContentDeveloper', 2),
    ('TeachingAssistant', 3),
    ('urn:lti:role:ims/lis/TeachingAssistant', 3),
    ('Learner', 4),
    ('urn:lti:role:ims/lis/Learner', 4),
    ('urn:lti:instrole:ims/lis/Student', 4);

-- Seed: administrator account (login admin, password admin, stored as its SHA-256 hex)
INSERT INTO user_profiles (id, uid, givenname, sn, userpassword, email, cn, mi, student_id,
    disabled, validated, deleted, created) VALUES
    (1, 'admin', 'System', 'Administrator', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', 'admin@localhost', 'System Administrator', '', 'admin',
     0, 1, 0, now());
ALTER SEQUENCE userprofiles_id_seq RESTART WITH 2;

INSERT INTO privileges (userid, roleid, viewuser, modifyuser, insertuser, deleteuser,
    viewclass, modifyclass, insertclass, deleteclass) VALUES
    (1, 1, true, true, true, true, true, true, true, true);
