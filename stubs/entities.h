/*
 * Stand-in for libim360 (see im360.h): what the parts share of the content entities and their
 * loading from the content folder.
 */
#ifndef ENTITIES_H
#define ENTITIES_H

#include "im360.h"

/* sets what the text holds; false when it is not a JSON object */
int entity_parse(obj *o, const char *text);
/* a copy with its children down to depth levels */
obj *entity_copy(obj *o, int depth);
/* replaces dst's values and children by copies of src's */
void entity_assign(obj *dst, obj *src);
/* the entity of kind in the content folder's document (e.g. "sources/12.json"), or NULL */
obj *ws_load(int kind, const char *document, int depth);

#endif
